package fun.scop.csp

/** A set of terms, the right side of In. Its value is not a number. */
case class IntSet(ts: Set[Term]) extends Term {
  val allTermSet: Set[Term] = s2set(ts.toSeq) + this
  def value(a: Assignment): Int = throw new UnsupportedOperationException("a set has no single value")
  def values(a: Assignment): Set[Int] = ts.map(_.value(a))
  def replaceWith(var2var: Map[NumOrVar, NumOrVar]): IntSet = IntSet(ts.map(_.replaceWith(var2var)))
  override def toString: String = ts.mkString("{", ",", "}")
}
