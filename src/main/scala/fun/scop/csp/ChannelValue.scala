package fun.scop.csp

/** list(i) = 1 iff value = i: exactly one of list is 1. */
case class ChannelValue(list: Seq[Var], value: Var, startIndex: Int) extends Channel {
  val allTermSet: Set[Term] = s2set(list) + value + this

  def isSat(a: Assignment): Nothing = ???

  def replaceWith(var2var: Map[NumOrVar, NumOrVar]): Nothing = ???
}
