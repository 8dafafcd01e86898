package fun.scop.parser

/*
 * Helper classes to represent AST
 */
abstract class fzn_set_set extends fzn_expr
