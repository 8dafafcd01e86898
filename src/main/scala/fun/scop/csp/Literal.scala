package fun.scop.csp

/** Marks constraints that stand as one literal of a clause. */
trait Literal
