package fun.scop.csp

/** Every integer from lb to ub. */
class IntervalDomain(val lb: Int, val ub: Int) extends IntDomain {
  def size: Int = ub - lb + 1
  def valueList: Seq[Int] = lb to ub
  def contains(a: Int): Boolean = lb <= a && a <= ub
}
