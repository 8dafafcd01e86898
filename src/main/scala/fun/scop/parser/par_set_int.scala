package fun.scop.parser

/**
 * Field-less par_type singleton, separate from the other par_type objects in this package.
 */
case object par_set_int extends par_type
