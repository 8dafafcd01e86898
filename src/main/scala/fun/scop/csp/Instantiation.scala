package fun.scop.csp

/** vars take values; also the solution, printed by toXML. */
case class Instantiation(vars: Seq[Var], values: Seq[Int]) extends GlobalCtr {
  val allTermSet: Set[Term] = s2set(vars) + this

  def isSat(a: Assignment): Boolean = vars.zip(values).forall { case (x, v) => x.value(a) == v }

  def replaceWith(var2var: Map[NumOrVar, NumOrVar]): Nothing = ???

  /** The XCSP3 competition lines of this solution, each starting with `v `. */
  def toXML: String =
    Seq("v <instantiation>",
      s"v   <list> ${vars.mkString(" ")} </list>",
      s"v   <values> ${values.mkString(" ")} </values>",
      "v </instantiation>").mkString("\n")

  override def toString: String = s"$productPrefix(${vars.mkString("(", ",", ")")},${values.mkString("(", ",", ")")})"
}
