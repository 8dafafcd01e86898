package fun.scop.parser

/**
 * Field-less var_type singleton, compared and matched by its single instance.
 */
case object var_type_bool extends var_type
