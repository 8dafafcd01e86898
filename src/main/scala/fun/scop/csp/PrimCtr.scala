package fun.scop.csp

/** Abstract class for primitive integer constraints. */
abstract class PrimCtr extends IntCtr
