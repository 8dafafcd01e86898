package fun.scop.csp

/** Every row and every column is all different. */
case class AllDifferentMatrix(lists: Seq[Seq[Term]], except: Seq[Int] = Nil) extends GlobalCtr {
  val allTermSet: Set[Term] = ss2set(lists) + this

  def isSat(a: Assignment): Nothing = ???

  def replaceWith(var2var: Map[NumOrVar, NumOrVar]): Nothing = ???
}
