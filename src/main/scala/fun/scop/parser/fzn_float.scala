package fun.scop.parser

/*
 * Helper classes to represent AST
 */
case class fzn_float(f :Float) extends fzn_expr
