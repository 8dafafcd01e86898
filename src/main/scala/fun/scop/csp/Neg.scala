/*
 * Negation of a term: it evaluates t and flips the sign, rebuilding over the renamed t.
 */
package fun.scop.csp

/** -t */
case class Neg(t: Term) extends Term {
  val allTermSet: Set[Term] = t.allTermSet + this
  def value(a: Assignment): Int = -t.value(a)
  def replaceWith(var2var: Map[NumOrVar, NumOrVar]): Neg = Neg(t.replaceWith(var2var))
  override def toString: String = toStrfromTermCtr(productPrefix, t)
}
