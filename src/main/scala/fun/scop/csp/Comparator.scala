package fun.scop.csp

/** Parent of the comparison operators EqCmp, NeCmp, LeCmp, LtCmp, GeCmp and GtCmp. */
abstract class Comparator
