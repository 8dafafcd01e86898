/*
 * Gives the least value of any number of terms, and its companion builds one from a collection.
 */
package fun.scop.csp

/** the least of ts; `Min(a, b)` and `Min(seq)` */
case class Min(ts: Term*) extends Term {
  val allTermSet: Set[Term] = s2set(ts) + this
  /**
   * With no terms, Seq.min throws UnsupportedOperationException.
   */
  def value(a: Assignment): Int = ts.map(_.value(a)).min
  def replaceWith(var2var: Map[NumOrVar, NumOrVar]): Min = Min(ts.map(_.replaceWith(var2var)))
  override def toString: String = toStrfromTermCtr(productPrefix, ts: _*)
}

object Min {
  /**
   * Turns a collection into the varargs the case class takes.
   */
  def apply(ts: Iterable[Term]): Min = new Min(ts.toSeq: _*)
}
