/*
 * Gives the greatest value of any number of terms, and its companion builds one from a collection.
 */
package fun.scop.csp

/** the greatest of ts; `Max(a, b)` and `Max(seq)` */
case class Max(ts: Term*) extends Term {
  val allTermSet: Set[Term] = s2set(ts) + this
  /**
   * With no terms, Seq.max throws UnsupportedOperationException.
   */
  def value(a: Assignment): Int = ts.map(_.value(a)).max
  def replaceWith(var2var: Map[NumOrVar, NumOrVar]): Max = Max(ts.map(_.replaceWith(var2var)))
  override def toString: String = toStrfromTermCtr(productPrefix, ts: _*)
}

object Max {
  /**
   * Turns a collection into the varargs the case class takes.
   */
  def apply(ts: Iterable[Term]): Max = new Max(ts.toSeq: _*)
}
