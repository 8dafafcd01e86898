/*
 * A var_type case wrapping one fzn_set_set value, compared by that value.
 */
package fun.scop.parser

case class var_type_int_set(set: fzn_set_set) extends var_type
