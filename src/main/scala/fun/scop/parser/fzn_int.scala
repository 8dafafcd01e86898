package fun.scop.parser

/*
 * Helper classes to represent AST
 */
case class fzn_int(num :Int) extends fzn_expr
