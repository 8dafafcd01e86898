package fun.scop.csp

/** The root for all expressions. */
abstract class Expr {
}
