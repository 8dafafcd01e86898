/*
 * An integer domain made of an ordered vector of values, with a set copy so that contains is a
 * hash lookup instead of a scan.
 */
package fun.scop.csp

/** The listed values, sorted and without repetition. */
case class SparseDomain(values: Vector[Int]) extends IntDomain {
  private[this] val set = values.toSet
  /**
   * lb and ub read the two ends of the vector, so values must be nonempty and ascending.
   */
  def lb: Int = values.head
  def ub: Int = values.last
  def size: Int = values.size
  def valueList: Seq[Int] = values
  def contains(a: Int): Boolean = set.contains(a)
  override def equals(o: Any): Boolean = super.equals(o)
  override def hashCode: Int = super.hashCode
  override def toString: String = super.toString
}
