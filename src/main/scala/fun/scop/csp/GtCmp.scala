package fun.scop.csp

/** '>' */
object GtCmp extends Comparator {override def toString = ">"}
