/*
 * Holds a global constraint over variables with per-item integer sizes, a comparator and a
 * right-hand term, and exposes its terms and printed form.
 */
package fun.scop.csp

case class BinPacking1(list: Seq[Var], size: Seq[Int], cmp: Comparator, rhs: Term)
  extends
    GlobalCtr {

  override val allTermSet: Set[Term] = s2set(list) + this + rhs

  override def isSat(a: Assignment) = ???

  override def replaceWith(var2var: Map[NumOrVar, NumOrVar]) = ???

  def spPropagate = ???

  def toSugar: String = ???

  override def toString: String = s"$productPrefix(${list.mkString("(", ",", ")")},${size.mkString("(", ",", ")")},$cmp,$rhs)"
}
