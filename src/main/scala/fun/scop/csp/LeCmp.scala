package fun.scop.csp

/** '<=' */
object LeCmp extends Comparator {override def toString = "<="}
