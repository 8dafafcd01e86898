/*
 * A conditional term whose value comes from t1 or t2, depending on whether the constraint c holds.
 */
package fun.scop.csp

/** t1 where c holds, else t2 */
case class If(c: Ctr, t1: Term, t2: Term) extends Term {
  /**
   * The condition's terms are included as well, so the set covers both branches and c.
   */
  val allTermSet: Set[Term] = c.allTermSet ++ t1.allTermSet ++ t2.allTermSet + this
  /**
   * Only the chosen branch is evaluated: when c fails, t2's value is returned and t1 is never
   * evaluated.
   */
  def value(a: Assignment): Int = if (c.isSat(a)) t1.value(a) else t2.value(a)
  def replaceWith(var2var: Map[NumOrVar, NumOrVar]): If = If(c.replaceWith(var2var), t1.replaceWith(var2var), t2.replaceWith(var2var))
  override def toString: String = toStrfromTermCtr(productPrefix, c, t1, t2)
}
