package fun.scop.csp

case class LexMatrix(lists: Seq[Seq[Term]], cmp: Comparator) extends GlobalCtr {
  /**
   * The constraint adds itself to the set of terms gathered from every row.
   */
  val allTermSet: Set[Term] = ss2set(lists) + this

  /**
   * Whether the whole constraint is satisfied.
   * This method is usually used to check whether a solution is valid.
   */
  override def isSat(a: Assignment) = ???

  override def toString(): String =
    this.productPrefix + lists.map(_.mkString("(", ",", ")")).mkString("(", ",", ")")

  override def replaceWith(var2var: Map[NumOrVar, NumOrVar]) = ???
}
