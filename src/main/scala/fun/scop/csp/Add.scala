/*
 * Sums any number of terms, and its companion builds one from a collection.
 */
package fun.scop.csp

/** the sum of ts; `Add(a, b)` and `Add(seq)` */
case class Add(ts: Term*) extends Term {
  val allTermSet: Set[Term] = s2set(ts) + this
  def value(a: Assignment): Int = ts.map(_.value(a)).sum
  def replaceWith(var2var: Map[NumOrVar, NumOrVar]): Add = Add(ts.map(_.replaceWith(var2var)))
  override def toString: String = toStrfromTermCtr(productPrefix, ts: _*)
}

object Add {
  /**
   * Turns a collection into the varargs the case class takes; an empty one gives Add(), whose
   * value is 0.
   */
  def apply(ts: Iterable[Term]): Add = new Add(ts.toSeq: _*)
}
