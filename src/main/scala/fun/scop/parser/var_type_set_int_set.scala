/*
 * A var_type case wrapping one fzn_set_set, distinct from var_type_int_set in pattern matches.
 */
package fun.scop.parser

case class var_type_set_int_set(set: fzn_set_set) extends var_type
