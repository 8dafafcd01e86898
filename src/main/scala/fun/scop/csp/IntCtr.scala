package fun.scop.csp

/**
  * Abstract class for integer constraints.
  *
  */
abstract class IntCtr extends Ctr
