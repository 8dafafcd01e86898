package fun.scop.csp

/** values(i) occurs between occursMin(i) and occursMax(i) times in list. */
case class Cardinality(list: Seq[Term], closed: Boolean, values: Seq[Term], occursMin: Seq[Term], occursMax: Seq[Term]) extends GlobalCtr {
  val allTermSet: Set[Term] = s2set(list ++ values ++ occursMin ++ occursMax) + this

  def isSat(a: Assignment): Nothing = ???

  def replaceWith(var2var: Map[NumOrVar, NumOrVar]): Nothing = ???
}
