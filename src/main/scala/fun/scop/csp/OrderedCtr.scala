package fun.scop.csp

/** list(i) + lengths(i) cmp list(i + 1) for each i (lengths 0 when absent). */
case class OrderedCtr(list: Seq[Term], cmp: Comparator, lengths: Seq[Term] = Nil) extends GlobalCtr {
  val allTermSet: Set[Term] = s2set(list ++ lengths) + this

  def isSat(a: Assignment): Nothing = ???

  def replaceWith(var2var: Map[NumOrVar, NumOrVar]): Nothing = ???
}
