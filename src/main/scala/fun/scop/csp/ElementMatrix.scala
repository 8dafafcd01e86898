/*
 * Holds a two-dimensional element constraint with optional row and column index terms and start
 * offsets.
 */
package fun.scop.csp

case class ElementMatrix(list: Seq[Seq[Term]],cmp: Comparator, rhs: Term,
                         startRowIndex: Int = 0, startColIndex: Int = 0,
                         rowIndex: Option[Term]=None, colIndex: Option[Term] = None,
                         rank: Option[TRank]=None) extends GlobalCtr{
  val rowIndexTerms: Set[Term] = if(rowIndex.isEmpty) Set.empty else rowIndex.get.allTermSet
  val colIndexTerms: Set[Term] = if(colIndex.isEmpty) Set.empty else colIndex.get.allTermSet
  /**
   * Terms repeated across rows count once after toSet; the constraint adds itself.
   */
  override val allTermSet: Set[Term] = (list.flatMap(ts=>s2set(ts)) ++ rhs.allTermSet ++ rowIndexTerms ++ colIndexTerms).toSet + this
  override def isSat(a: Assignment) = ???

  override def replaceWith(var2var: Map[NumOrVar, NumOrVar]) = ???

  override def toString: String = {
    // Rows (a,b) and (c) print as ((a,b),(c)), then rhs and both start indices.
    s"$productPrefix(${list.map(row=>row.mkString("(", ",", ")")).mkString("(", ",", ")")} $rhs $startRowIndex $startColIndex)"
  }
}
