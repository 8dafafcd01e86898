/*
 * A var_type case carrying fzn_int values lb and ub, distinct from var_type_int_lbub in pattern
 * matches.
 */
package fun.scop.parser

case class var_type_set_int_lbub(lb: fzn_int, ub: fzn_int) extends var_type
