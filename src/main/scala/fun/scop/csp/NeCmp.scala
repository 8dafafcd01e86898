package fun.scop.csp

/** '!=' */
object NeCmp extends Comparator {override def toString = "!="}
