/*
 * Gives the product of any number of terms, and its companion builds one from a collection.
 */
package fun.scop.csp

/** the product of ts; `Mul(a, b)` and `Mul(seq)` */
case class Mul(ts: Term*) extends Term {
  val allTermSet: Set[Term] = s2set(ts) + this
  /**
   * With no terms, the product is 1.
   */
  def value(a: Assignment): Int = ts.map(_.value(a)).product
  def replaceWith(var2var: Map[NumOrVar, NumOrVar]): Mul = Mul(ts.map(_.replaceWith(var2var)))
  override def toString: String = toStrfromTermCtr(productPrefix, ts: _*)
}

object Mul {
  /**
   * Turns a collection into the varargs the case class takes.
   */
  def apply(ts: Iterable[Term]): Mul = new Mul(ts.toSeq: _*)
}
