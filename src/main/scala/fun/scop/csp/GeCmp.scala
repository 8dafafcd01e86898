package fun.scop.csp

/** '>=' */
object GeCmp extends Comparator {override def toString = ">="}
