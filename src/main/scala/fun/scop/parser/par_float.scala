package fun.scop.parser

/**
 * Another field-less par_type singleton, distinct from par_bool, par_int and par_set_int.
 */
case object par_float extends par_type
