/*
 * A var_type case carrying two fzn_float values, lb and ub, with value-based equality.
 */
package fun.scop.parser

case class var_type_float_lbub(lb: fzn_float, ub: fzn_float) extends var_type
