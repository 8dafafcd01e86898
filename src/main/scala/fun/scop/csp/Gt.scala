/*
 * Holds when t1's value is strictly greater than t2's, and renaming rebuilds it over both renamed
 * sides.
 */
package fun.scop.csp

/** t1 > t2 */
case class Gt(t1: Term, t2: Term) extends PrimCtr {
  val allTermSet: Set[Term] = t1.allTermSet ++ t2.allTermSet + this
  /**
   * For example, t1 = 3 and t2 = 3 give false.
   */
  def isSat(a: Assignment): Boolean = t1.value(a) > t2.value(a)
  def replaceWith(var2var: Map[NumOrVar, NumOrVar]): Gt = Gt(t1.replaceWith(var2var), t2.replaceWith(var2var))
  override def toString: String = toStrfromTermCtr(productPrefix, t1, t2)
}
