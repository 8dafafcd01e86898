package fun.scop.csp

/** lhs cmp rhs, as XCSP3 sums over trees give it */
case class Comparison(lhs: Term, rhs: Term, cmp: Comparator) extends PrimCtr {
  val allTermSet: Set[Term] = lhs.allTermSet ++ rhs.allTermSet + this
  def isSat(a: Assignment): Boolean = Comparison.holds(lhs.value(a), cmp, rhs.value(a))
  def replaceWith(var2var: Map[NumOrVar, NumOrVar]): Comparison = Comparison(lhs.replaceWith(var2var), rhs.replaceWith(var2var), cmp)
  override def toString: String = s"$productPrefix($lhs $cmp $rhs)"
}

object Comparison {
  /** Whether a cmp b holds. */
  def holds(a: Int, cmp: Comparator, b: Int): Boolean = cmp match {
    case EqCmp => a == b
    case NeCmp => a != b
    case LeCmp => a <= b
    case LtCmp => a < b
    case GeCmp => a >= b
    case GtCmp => a > b
  }
}
