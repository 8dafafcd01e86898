package fun.scop.parser

/**
 * Field-less par_type singleton; as a case object it has one instance for equality and matching.
 */
case object par_bool extends par_type
