package fun.scop.parser

/*
 * Helper classes to represent AST
 */
abstract class fzn_expr
