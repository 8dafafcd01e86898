package fun.scop.csp

/** Each value of values first occurs in list after the one before it. */
case class Precedence2(list: Seq[Var], values: Seq[Int], covered: Boolean) extends GlobalCtr {
  val allTermSet: Set[Term] = s2set(list) + this

  def isSat(a: Assignment): Nothing = ???

  def replaceWith(var2var: Map[NumOrVar, NumOrVar]): Nothing = ???
}
