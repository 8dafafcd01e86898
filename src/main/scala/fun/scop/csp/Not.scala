/*
 * Negation constraint: holds exactly when the wrapped constraint fails, and renaming is passed
 * through to that constraint.
 */
package fun.scop.csp

case class Not(c: Ctr) extends IntCtr {
  override val allTermSet: Set[Term] = c.allTermSet + this

  override def isSat(a: Assignment): Boolean = !c.isSat(a)

  override def replaceWith(var2var: Map[NumOrVar, NumOrVar]): Not = Not(c.replaceWith(var2var))

  override def toString: String = toStrfromTermCtr(productPrefix, c)
}
