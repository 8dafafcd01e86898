/*
 * Absolute value of a term: it evaluates t and applies math.abs, and renaming rebuilds it over the
 * renamed t.
 */
package fun.scop.csp

/** |t| */
case class Abs(t: Term) extends Term {
  val allTermSet: Set[Term] = t.allTermSet + this
  def value(a: Assignment): Int = math.abs(t.value(a))
  def replaceWith(var2var: Map[NumOrVar, NumOrVar]): Abs = Abs(t.replaceWith(var2var))
  override def toString: String = toStrfromTermCtr(productPrefix, t)
}
