/*
 * Precedence global constraint over a variable list alone, giving its term set and a text form.
 */
package fun.scop.csp

case class Precedence1(list: Seq[Var]) extends GlobalCtr {
  def isSat(a: Assignment) = ???

  def toSugar: String = ???

  /**
   * Combines the variables with the constraint itself.
   */
  val allTermSet: Set[Term] = s2set(list) + this

  /**
   * Variables printing as x and y give Precedence1((x,y)).
   */
  override def toString() = s"${this.productPrefix}(${list.mkString("(", ",", ")")})"

  def spPropagate = ???

  def replaceWith(var2var: Map[NumOrVar, NumOrVar]) = ???
}
