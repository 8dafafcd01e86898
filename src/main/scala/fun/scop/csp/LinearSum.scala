/*
 * Holds a linear sum as a map from variable to coefficient plus a constant, giving arithmetic on
 * sums and bounds from the variables' domains. Zero coefficients are dropped when sums are added.
 */
package fun.scop.csp

/** The linear term sum(a * x) + b. */
case class LinearSum(axs: Map[Var, Int], b: Int) extends Term {
  val allTermSet: Set[Term] = axs.keySet.map(x => x: Term) + this
  override lazy val variables: Set[Var] = axs.keySet

  def value(a: Assignment): Int = axs.map { case (x, c) => c * x.value(a) }.sum + b

  /**
   * Folds each renamed variable into a fresh sum: a number becomes coefficient times value added
   * to b, and a variable adds its coefficient.
   */
  def replaceWith(var2var: Map[NumOrVar, NumOrVar]): LinearSum =
    axs.foldLeft(LinearSum(Map.empty, b)) { case (s, (x, c)) =>
      x.replaceWith(var2var) match {
        case Num(n) => s.add(LinearSum(Map.empty, c * n))
        case y: Var => s.add(LinearSum(Map(y -> c), 0))
        case t => throw new IllegalArgumentException(s"$t is no variable")
      }
    }

  /**
   * Coefficients of shared variables are added, and a variable whose total reaches 0 is removed
   * from the map.
   */
  def add(o: LinearSum): LinearSum = {
    val m = o.axs.foldLeft(axs) { case (acc, (x, c)) =>
      val d = acc.getOrElse(x, 0) + c
      if (d == 0) acc - x else acc + (x -> d)
    }
    LinearSum(m, b + o.b)
  }

  def scale(k: Int): LinearSum =
    // Scaling by 0 returns the empty sum with b = 0.
    if (k == 0) LinearSum(Map.empty, 0) else LinearSum(axs.map { case (x, c) => x -> c * k }, b * k)

  def negate: LinearSum = scale(-1)

  def addConst(k: Int): LinearSum = LinearSum(axs, b + k)

  /**
   * A positive coefficient takes the domain's lb and a negative one takes its ub, accumulated in
   * Long before toInt. For example, 2*x - y + 1 with x in 0..3 and y in 1..2 gives 1 + 0 - 2 = -1.
   */
  def lb: Int = axs.foldLeft(b.toLong) { case (s, (x, c)) => s + (if (c > 0) c.toLong * x.getDom.lb else c.toLong * x.getDom.ub) }.toInt

  def ub: Int = axs.foldLeft(b.toLong) { case (s, (x, c)) => s + (if (c > 0) c.toLong * x.getDom.ub else c.toLong * x.getDom.lb) }.toInt

  /** The values the sum can take: exact while at most `limit` of them are in play, else lb..ub. */
  def getDomain: IntDomain = preciseDomain(256)

  /**
   * Enumerates every reachable sum, variable by variable, and falls back to lb..ub once the
   * current set size times the next domain size exceeds limit.
   */
  def preciseDomain(limit: Int): IntDomain = {
    var sums: Set[Int] = Set(b)
    val it = axs.iterator
    while (it.hasNext && sums != null) {
      val (x, c) = it.next()
      if (sums.size.toLong * x.getDom.size > limit) sums = null
      else sums = for (s <- sums; v <- x.getDom.valueList) yield s + c * v
    }
    if (sums == null) IntDomain(lb, ub) else IntDomain(sums.toSeq)
  }

  override def toString: String =
    (axs.toSeq.sortBy(_._1.toString).map { case (x, c) => s"$c*$x" } :+ b.toString).mkString("(", " + ", ")")
}
