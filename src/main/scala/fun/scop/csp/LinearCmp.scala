package fun.scop.csp

/** The literal `sum cmp 0`. */
abstract class LinearCmp extends Ctr with Literal {
  val sum: LinearSum
  val cmp: Comparator

  lazy val allTermSet: Set[Term] = sum.allTermSet + this
  override lazy val variables: Set[Var] = sum.axs.keySet

  def isSat(a: Assignment): Boolean = Comparison.holds(sum.value(a), cmp, 0)

  /** The same literal as `s <= 0`; Ne has none. */
  def leSum: LinearSum = cmp match {
    case LeCmp => sum
    case LtCmp => sum.addConst(1)
    case GtCmp => sum.negate.addConst(1)
    case c => throw new IllegalStateException(s"$c has no <= form")
  }

  /** The same literal as a disjunction of `s <= 0`: one, or two for Ne (s < 0 or s > 0). */
  def leSums: Seq[LinearSum] =
    if (cmp == NeCmp) Seq(sum.addConst(1), sum.negate.addConst(1)) else Seq(leSum)

  /**
   * The least and greatest values of x's domain that this literal allows when the other
   * variables range over their domains; None when it allows none.
   */
  override def getBound(x: Var): Option[(Int, Int)] = {
    val s = leSum
    val a = s.axs.getOrElse(x, 0)
    val d = x.getDom
    if (a == 0) return if (s.lb <= 0) Some((d.lb, d.ub)) else None
    // a * x <= k, where k leaves room for the least value of the rest
    val k = -(s.lb.toLong - a.toLong * (if (a > 0) d.lb else d.ub))
    val (lo, hi) =
      if (a > 0) (d.lb.toLong, Math.floorDiv(k, a.toLong))
      else (-Math.floorDiv(k, -a.toLong), d.ub.toLong)
    if (lo > d.ub || hi < d.lb) return None
    val inside = d.bound(math.max(lo, d.lb.toLong).toInt, math.min(hi, d.ub.toLong).toInt)
    if (inside.isEmpty) None else Some((inside.lb, inside.ub))
  }
}
