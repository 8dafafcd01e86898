/*
 * An index_set case holding two fzn_int values, lb and ub; being a case class, it compares by
 * those values.
 */
package fun.scop.parser

case class index_set_lbub(lb: fzn_int, ub: fzn_int) extends index_set
