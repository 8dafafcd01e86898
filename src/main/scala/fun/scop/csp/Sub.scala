/*
 * A term that subtracts every later subterm from the first: Sub(10, 3, 2) evaluates to 10 - (3 +
 * 2) = 5.
 */
package fun.scop.csp

/** ts(0) less the other terms; `Sub(a, b)` and `Sub(seq)` */
case class Sub(ts: Term*) extends Term {
  val allTermSet: Set[Term] = s2set(ts) + this
  def value(a: Assignment): Int = { val vs = ts.map(_.value(a)); vs.head - vs.tail.sum }
  def replaceWith(var2var: Map[NumOrVar, NumOrVar]): Sub = Sub(ts.map(_.replaceWith(var2var)))
  override def toString: String = toStrfromTermCtr(productPrefix, ts: _*)
}

object Sub {
  /**
   * Lets any collection of terms be passed directly.
   */
  def apply(ts: Iterable[Term]): Sub = new Sub(ts.toSeq: _*)
}
