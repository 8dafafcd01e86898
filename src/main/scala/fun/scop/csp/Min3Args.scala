/*
 * Narrows x2 to values that x0 or x1 can take, within the bounds min(x0, x1) can reach. Unlike the
 * max version, it enumerates sparse operand domains of any size and returns the count removed,
 * listing x2 only when its domain changed.
 */
package fun.scop.csp

case class Min3Args(t0: Term, t1: Term, t2: Term) extends GlobalCtr { ctr =>

    val allTermSet: Set[Term] = s2set(Seq(t0, t1, t2)) + ctr

    def isSat(a: Assignment) = ???

    def replaceWith(var2var: Map[NumOrVar, NumOrVar]) = ???

    def spPropagate: (Long, Option[Seq[Var]]) = {

        val ts = Seq(t0, t1, t2)
        var removed: Long = 0

        if (ts.forall(_.isIntVar) == false) return (0, None)

        val (x0, x1, x2) = (ts(0).asInstanceOf[Var], ts(1).asInstanceOf[Var], ts(2).asInstanceOf[Var])
        val (d0, d1, d2) = (x0.getDom, x1.getDom, x2.getDom)

        if (d0.isSparse && d1.isSparse) {

            // bounds of min(x0, x1)
            val (ub, lb) = (if (d0.ub <= d1.ub) d0.ub else d1.ub, if (d0.lb <= d1.lb) d0.lb else d1.lb)

            // the result can only take values of either operand within [lb, ub]
            val list = (d0.valueList ++ d1.valueList).filter(i => lb <= i && i <= ub).distinct
            // For d0 = {1, 5} and d1 = {3, 4}: lb = 1, ub = 4, so newD = {1, 3, 4}.
            val newD = IntDomain(list)

            // A d2 that is neither sparse nor boolean is replaced by newD outright rather than
            // intersected.
            val newDom = d2.isSparse || d2.isBoolean match {
                case true  => d2.cap(newD)
                case false => newD
            }

            // fail-first - return `None` is recommended when `removed == 0`
            removed = d2.size - newDom.size
            if (removed > 0) x2.setDom(newDom)
        }

        if (removed == 0) (0, None) else (removed, Some(Seq(x2)))
    }

    override def toString() = s"Min3Args(${t0},${t1},${t2})"
}
