/*
 * Singleton index_set case with no fields, usable as a constant in pattern matches.
 */
package fun.scop.parser

case object index_set_int extends index_set
