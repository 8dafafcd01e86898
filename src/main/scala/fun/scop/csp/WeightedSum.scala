package fun.scop.csp

case class WeightedSum(list: Seq[Term], coeffs: Seq[Term], cmp: Comparator, rhs: Term) extends GlobalCtr {
  /**
   * Coefficients are terms, so they are gathered with the list; rhs adds its own term set, and the
   * constraint adds itself.
   */
  val allTermSet: Set[Term] = s2set(list ++ coeffs) ++ rhs.allTermSet + this

  /**
   * Whether the whole constraint is satisfied.
   * This method is usually used to check whether a solution is valid.
   */
  override def isSat(a: Assignment) = ???

  override def toString(): String =
    this.productPrefix + "(" + list.mkString("(", ",", ")") +
      "," + coeffs.mkString("(", ",", ")") + "," + cmp + "," + rhs + "," +")"

  override def replaceWith(var2var: Map[NumOrVar, NumOrVar]) = ???
}
