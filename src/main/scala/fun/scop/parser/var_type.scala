package fun.scop.parser

/**
 * Abstract base placing var_type cases under fzn_expr, alongside par_type.
 */
abstract class var_type extends fzn_expr
