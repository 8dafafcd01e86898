/*
 * Holds a global constraint's item variables, integer sizes, capacity terms and loads flag; only
 * its term set and printed form are computed here.
 */
package fun.scop.csp

case class BinPacking2(list: Seq[Var], size: Seq[Int], capacity: Seq[Term], loads: Boolean)
  extends
    GlobalCtr {

  /**
   * Capacity terms are left out of this set, which holds the terms from list plus this constraint
   * itself.
   */
  override val allTermSet: Set[Term] = s2set(list) + this

  override def isSat(a: Assignment) = ???

  override def replaceWith(var2var: Map[NumOrVar, NumOrVar]) = ???

  def spPropagate = ???

  def toSugar: String = ???

  /**
   * Each sequence prints parenthesised and comma-separated, so sizes 3 and 5 appear as (3,5).
   */
  override def toString: String = s"$productPrefix(${list.mkString("(", ",", ")")},${size.mkString("(", ",", ")")},${capacity.mkString("(", ",", ")")},$loads)"
}
