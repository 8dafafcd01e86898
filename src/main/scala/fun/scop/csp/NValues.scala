package fun.scop.csp

/** The number of distinct values of list, except values, cmp rhs. */
case class NValues(list: Seq[Term], cmp: Comparator, rhs: Term, except: Seq[Int] = Nil) extends GlobalCtr {
  val allTermSet: Set[Term] = s2set(list) ++ rhs.allTermSet + this

  def isSat(a: Assignment): Nothing = ???

  def replaceWith(var2var: Map[NumOrVar, NumOrVar]): Nothing = ???
}
