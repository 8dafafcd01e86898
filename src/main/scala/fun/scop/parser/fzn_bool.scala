package fun.scop.parser

/*
 * Helper classes to represent AST
 */
case class fzn_bool(b :Boolean) extends fzn_expr
