/*
 * Conjunction of constraints; renaming rebuilds each child, and the companion builds one from any
 * Iterable.
 */
package fun.scop.csp

case class And(cs: Ctr*) extends IntCtr {
  override val allTermSet: Set[Term] = s2set(cs) + this

  /**
   * An empty And is satisfied, since forall over no children is true.
   */
  override def isSat(a: Assignment): Boolean = cs.forall(_.isSat(a))

  override def replaceWith(var2var: Map[NumOrVar, NumOrVar]): And = And(cs.map(_.replaceWith(var2var)))

  override def toString: String = toStrfromTermCtr(productPrefix, cs: _*)
}

object And {
  def apply(cs: Iterable[Ctr]): And = And(cs.toSeq:_*)
}
