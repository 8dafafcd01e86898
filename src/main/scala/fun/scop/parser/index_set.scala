package fun.scop.parser

/*
 * Helper classes to represent AST
 */
abstract class index_set extends fzn_expr
