package fun.scop.csp

/** At each time, the heights of running tasks sum cmp limit. */
case class Cumulative(origins: Seq[Term], lengths: Seq[Term], heights: Seq[Term], cmp: Comparator, limit: Term, ends: Seq[Term] = Nil) extends GlobalCtr {
  val allTermSet: Set[Term] = s2set(origins ++ lengths ++ heights ++ ends) ++ limit.allTermSet + this

  def isSat(a: Assignment): Nothing = ???

  def replaceWith(var2var: Map[NumOrVar, NumOrVar]): Nothing = ???
}
