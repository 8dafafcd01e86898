package fun.scop.parser

/**
 * Abstract base that places every par_type case under fzn_expr, so each can be used where an
 * fzn_expr is expected.
 */
abstract class par_type extends fzn_expr
