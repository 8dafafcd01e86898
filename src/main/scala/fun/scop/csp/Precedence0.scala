/*
 * Precedence global constraint over a variable list and two integer bounds, giving its term set
 * and a text form.
 */
package fun.scop.csp

case class Precedence0(list: Seq[Var], low: Int, hi: Int) extends GlobalCtr {
  def isSat(a: Assignment) = ???

  def toSugar: String = ???

  /**
   * The term set holds the constraint itself as well as its variables.
   */
  val allTermSet: Set[Term] = s2set(list) + this

  /**
   * Variables printing as x and y, with low 1 and hi 3, give Precedence0((x,y),1,3).
   */
  override def toString() = s"${this.productPrefix}(${list.mkString("(", ",", ")")},${low},${hi})"

  def spPropagate = ???

  def replaceWith(var2var: Map[NumOrVar, NumOrVar]) = ???
}
