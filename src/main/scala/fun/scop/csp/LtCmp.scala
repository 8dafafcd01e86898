package fun.scop.csp

/** '<' */
object LtCmp extends Comparator {override def toString = "<"}
