package fun.scop.csp

/** Each list is lexicographically cmp the next one. */
case class Lex(lists: Seq[Seq[Term]], cmp: Comparator) extends GlobalCtr {
  val allTermSet: Set[Term] = ss2set(lists) + this

  def isSat(a: Assignment): Nothing = ???

  def replaceWith(var2var: Map[NumOrVar, NumOrVar]): Nothing = ???
}
