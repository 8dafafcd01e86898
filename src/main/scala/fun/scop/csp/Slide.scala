/*
 * A global constraint with no operands; its term set holds only itself.
 */
package fun.scop.csp

case class Slide() extends GlobalCtr { ctr =>

    val allTermSet: Set[Term] = Set(ctr)

    def isSat(a: Assignment) = ???

    def replaceWith(var2var: Map[NumOrVar, NumOrVar]) = ???

    override def toString() = ???
}
