/*
 * Disjunction of constraints; renaming rebuilds each child, and the companion builds one from any
 * Iterable.
 */
package fun.scop.csp

case class Or(cs: Ctr*) extends IntCtr {
  override val allTermSet: Set[Term] = s2set(cs) + this

  /**
   * An empty Or is never satisfied, since exists over no children is false.
   */
  override def isSat(a: Assignment): Boolean = cs.exists(_.isSat(a))

  override def replaceWith(var2var: Map[NumOrVar, NumOrVar]): Or = Or(cs.map(_.replaceWith(var2var)))

  override def toString: String = toStrfromTermCtr(productPrefix, cs: _*)
}

object Or {
  def apply(cs: Iterable[Ctr]): Or = Or(cs.toSeq:_*)
}
