/*
 * Declares a constraint tying a sequence of terms, through a comparator, to a right-hand term,
 * optionally with a start offset, an index term and a rank.
 */
package fun.scop.csp

case class Minimum(list: Seq[Term],
                   cmp: Comparator, rhs: Term,
                   startIndex: Int = 0,
                   index: Option[Term] = None,
                   rank: Option[TRank] = None)
  extends GlobalCtr {
  /**
   * Yields an empty set when there is no index, so the union below needs no branch.
   */
  val indexTerms = if (index.isEmpty) Set.empty[Term] else index.get.allTermSet

  val allTermSet = s2set(list) ++ rhs.allTermSet ++ indexTerms + this

  def isSat(a: Assignment) = ???

  def replaceWith(var2var: Map[NumOrVar, NumOrVar]) = ???

  /**
   * Leaves out startIndex, index and rank, so constraints that differ only in these print
   * identically.
   */
  override def toString = s"$productPrefix(" +
    s"${list.mkString("(", ",", ")")} " +
    s"$cmp $rhs)"
}
