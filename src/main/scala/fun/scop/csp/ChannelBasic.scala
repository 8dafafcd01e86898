package fun.scop.csp

/** list(i) = j iff list(j) = i, indices from startIndex. */
case class ChannelBasic(list: Seq[Var], startIndex: Int) extends Channel {
  val allTermSet: Set[Term] = s2set(list) + this

  def isSat(a: Assignment): Nothing = ???

  def replaceWith(var2var: Map[NumOrVar, NumOrVar]): Nothing = ???
}
