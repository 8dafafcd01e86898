package fun.scop.csp

/** Abstract class for global constraints. */
abstract class GlobalCtr extends Ctr
