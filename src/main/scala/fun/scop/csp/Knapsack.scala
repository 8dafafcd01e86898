/*
 * Knapsack global constraint: a variable list with weight and profit sequences, each compared
 * against its own right-hand term.
 */
package fun.scop.csp

case class Knapsack(
  list: Seq[Var],
  weights: Seq[Int],
  wcmp: Comparator,
  wrhs: Term,
  profits: Seq[Int],
  pcmp: Comparator,
  prhs: Term)
    extends GlobalCtr {
  def isSat(a: Assignment) = ???

  def toSugar: String = ???

  /**
   * Holds the constraint itself, its variables and both right-hand terms; if the two right-hand
   * terms are equal, the set keeps one entry.
   */
  val allTermSet: Set[Term] = s2set(list) + this ++ Set(wrhs, prhs)

  override def toString(): String =
    // Each sequence prints in parentheses, so with variables printing as x and y and weights 2 and
    // 3 the output starts Knapsack((x,y),(2,3),.
    s"${this.productPrefix}(${list.mkString("(", ",", ")")}," +
      s"${weights.mkString("(", ",", ")")}," +
      s"$wcmp,$wrhs," +
      s"${profits.mkString("(", ",", ")")}," +
      s"$pcmp,$prhs)"

  def spPropagate = ???

  def replaceWith(var2var: Map[NumOrVar, NumOrVar]) = ???
}
