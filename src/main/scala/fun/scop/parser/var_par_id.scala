package fun.scop.parser

/*
 * Helper classes to represent AST
 */
case class var_par_id(id :String) extends fzn_expr
