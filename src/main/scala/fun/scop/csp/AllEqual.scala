package fun.scop.csp

/** All terms take the same value. */
case class AllEqual(list: Seq[Term]) extends GlobalCtr {
  val allTermSet: Set[Term] = s2set(list) + this

  def isSat(a: Assignment): Nothing = ???

  def replaceWith(var2var: Map[NumOrVar, NumOrVar]): Nothing = ???
}
