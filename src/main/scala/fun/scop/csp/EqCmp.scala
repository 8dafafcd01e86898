package fun.scop.csp

/** '=' */
object EqCmp extends Comparator {override def toString = "="}
