/*
 * A field-less singleton var_type case, so every use is the same instance.
 */
package fun.scop.parser

case object var_type_int extends var_type
