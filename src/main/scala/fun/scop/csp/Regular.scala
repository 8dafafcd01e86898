package fun.scop.csp

/** list spells a word the automaton accepts; each transition is (from state, value, to state). */
case class Regular(list: Seq[Var], transitions: Array[Array[Object]], startState: String, finalStates: Array[String]) extends GlobalCtr {
  val allTermSet: Set[Term] = s2set(list) + this

  def isSat(a: Assignment): Nothing = ???

  def replaceWith(var2var: Map[NumOrVar, NumOrVar]): Nothing = ???
}
