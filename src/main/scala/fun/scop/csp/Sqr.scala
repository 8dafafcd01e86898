/*
 * A term that squares its one subterm: value evaluates t once and multiplies it by itself, so t =
 * -3 gives 9.
 */
package fun.scop.csp

/** t * t */
case class Sqr(t: Term) extends Term {
  val allTermSet: Set[Term] = t.allTermSet + this
  def value(a: Assignment): Int = { val v = t.value(a); v * v }
  def replaceWith(var2var: Map[NumOrVar, NumOrVar]): Sqr = Sqr(t.replaceWith(var2var))
  override def toString: String = toStrfromTermCtr(productPrefix, t)
}
