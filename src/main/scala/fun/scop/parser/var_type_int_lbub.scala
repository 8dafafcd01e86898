/*
 * A var_type case carrying two fzn_int values, lb and ub, with value-based equality.
 */
package fun.scop.parser

case class var_type_int_lbub(lb: fzn_int, ub: fzn_int) extends var_type
