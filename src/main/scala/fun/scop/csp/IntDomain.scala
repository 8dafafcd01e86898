package fun.scop.csp

/**
 * A finite set of integers. Domains are values: two domains holding the same integers are equal,
 * whatever their class.
 */
abstract class IntDomain extends Serializable {
  def lb: Int
  def ub: Int
  def size: Int
  def valueList: Seq[Int]
  def contains(a: Int): Boolean
  def isSparse: Boolean = size > 0 && size != ub - lb + 1
  def isBoolean: Boolean = size > 0 && lb >= 0 && ub <= 1
  def isEmpty: Boolean = size == 0

  def cup(d: IntDomain): IntDomain =
    if (isEmpty) d else if (d.isEmpty) this
    else if (!isSparse && !d.isSparse && lb <= d.ub + 1 && d.lb <= ub + 1) IntDomain(math.min(lb, d.lb), math.max(ub, d.ub))
    else IntDomain(valueList ++ d.valueList)

  def cap(d: IntDomain): IntDomain =
    if (isEmpty || d.isEmpty) IntDomain(Nil)
    else if (!isSparse && !d.isSparse) IntDomain(math.max(lb, d.lb), math.min(ub, d.ub))
    else IntDomain(valueList.filter(d.contains))

  /** The values between lo and hi. */
  def bound(lo: Int, hi: Int): IntDomain =
    if (isEmpty || (lo <= lb && ub <= hi)) this
    else if (!isSparse) IntDomain(math.max(lb, lo), math.min(ub, hi))
    else IntDomain(valueList.filter(a => lo <= a && a <= hi))

  override def equals(o: Any): Boolean = o match {
    case d: IntDomain => size == d.size && (size == 0 || (lb == d.lb && ub == d.ub && (!isSparse || valueList == d.valueList)))
    case _ => false
  }

  override def hashCode: Int = if (isEmpty) 0 else (lb, ub, size).##

  override def toString: String =
    if (isEmpty) "{}" else if (isSparse) valueList.mkString("{", ",", "}") else s"$lb..$ub"
}

object IntDomain {
  /** The interval lb..ub; empty when lb > ub. */
  def apply(lb: Int, ub: Int): IntDomain =
    if (lb > ub) SparseDomain(Vector.empty) else new IntervalDomain(lb, ub)

  /** The listed values, as an interval when they leave no gap. */
  def apply(values: Seq[Int]): IntDomain = {
    val vs = values.distinct.sorted.toVector
    if (vs.nonEmpty && vs.last - vs.head + 1 == vs.size) new IntervalDomain(vs.head, vs.last)
    else SparseDomain(vs)
  }
}
