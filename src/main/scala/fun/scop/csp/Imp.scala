/*
 * Implication between two constraints, checked against an assignment and rebuilt over renamed
 * parts.
 */
package fun.scop.csp

/** c1 implies c2 */
case class Imp(c1: Ctr, c2: Ctr) extends IntCtr {
  val allTermSet: Set[Term] = c1.allTermSet ++ c2.allTermSet + this
  /**
   * This is false only when c1 holds and c2 fails; when c1 fails, c2 is not evaluated.
   */
  def isSat(a: Assignment): Boolean = !c1.isSat(a) || c2.isSat(a)
  def replaceWith(var2var: Map[NumOrVar, NumOrVar]): Imp = Imp(c1.replaceWith(var2var), c2.replaceWith(var2var))
  override def toString: String = toStrfromTermCtr(productPrefix, c1, c2)
}
