package fun.scop.csp

/** No two boxes (origin and length in each dimension) overlap. */
case class NoOverlap(origins: Seq[Seq[Term]], lengths: Seq[Seq[Term]], zeroIgnored: Boolean) extends GlobalCtr {
  val allTermSet: Set[Term] = ss2set(origins ++ lengths) + this

  def isSat(a: Assignment): Nothing = ???

  def replaceWith(var2var: Map[NumOrVar, NumOrVar]): Nothing = ???
}
