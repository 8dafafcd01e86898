/*
 * Holds an element-style global constraint over a term sequence with a comparator and right-hand
 * side, gathering every term it mentions.
 */
package fun.scop.csp

case class Element(list: Seq[Term],cmp: Comparator, rhs: Term, startIndex: Int = 0,
                   index: Option[Term]=None, rank: Option[TRank]=None) extends GlobalCtr{
  val indexTerms: Set[Term] = if(index.isEmpty) Set.empty else index.get.allTermSet
  /**
   * Includes the constraint itself, plus index terms when present.
   */
  override val allTermSet: Set[Term] = s2set(list)++rhs.allTermSet++indexTerms+this
  override def isSat(a: Assignment): Nothing = ???

  override def replaceWith(var2var: Map[NumOrVar, NumOrVar]): Nothing = ???

  override def toString: String =
    s"$productPrefix(${list.mkString("(", ",", ")")} $rhs $startIndex)"
}
