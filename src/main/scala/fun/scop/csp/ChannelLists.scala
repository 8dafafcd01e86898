/*
 * Records the two-list channel over two variable lists, each with its own start index.
 */
package fun.scop.csp

/** list1(i) = j iff list2(j) = i. */
case class ChannelLists(list1: Seq[Var], startIndex1: Int, list2: Seq[Var], startIndex2: Int) extends Channel {
  /**
   * Holds the variables of both lists plus the node itself; the start indices are plain Ints and
   * add no terms.
   */
  val allTermSet: Set[Term] = s2set(list1 ++ list2) + this

  def isSat(a: Assignment): Nothing = ???

  def replaceWith(var2var: Map[NumOrVar, NumOrVar]): Nothing = ???
}
