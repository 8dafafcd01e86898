package fun.scop.parser

/**
 * Field-less par_type singleton; equality and pattern matching work on its single instance.
 */
case object par_int extends par_type
