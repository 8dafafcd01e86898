/*
 * Raises t1's value to the power of t2's value, and renaming rebuilds it over both renamed terms.
 */
package fun.scop.csp

/** t1 to the power t2 */
case class Pow(t1: Term, t2: Term) extends Term {
  val allTermSet: Set[Term] = t1.allTermSet ++ t2.allTermSet + this
  /**
   * The power is computed as a BigInt, and BigInt.pow throws on a negative exponent, before toInt
   * narrows the result.
   */
  def value(a: Assignment): Int = BigInt(t1.value(a)).pow(t2.value(a)).toInt
  def replaceWith(var2var: Map[NumOrVar, NumOrVar]): Pow = Pow(t1.replaceWith(var2var), t2.replaceWith(var2var))
  override def toString: String = toStrfromTermCtr(productPrefix, t1, t2)
}
