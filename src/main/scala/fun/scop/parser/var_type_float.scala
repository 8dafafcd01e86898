package fun.scop.parser

/**
 * Field-less var_type singleton, distinct from var_type_bool.
 */
case object var_type_float extends var_type
