package fun.scop.parser

/*
 * Helper classes to represent AST
 */
case class fzn_str(str :String) extends fzn_expr
