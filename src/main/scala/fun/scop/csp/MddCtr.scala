/*
 * Global constraint over a sequence of variables, plus a nested array of untyped transition
 * entries.
 */
package fun.scop.csp

case class MddCtr(list: Seq[Var], transitions: Array[Array[Object]]) extends GlobalCtr {
  override def toString(): String = s"$productPrefix(TODO)"

  def isSat(a: Assignment): Nothing = ???

  def replaceWith(var2var: Map[NumOrVar, NumOrVar]): Nothing = ???

  val allTermSet: Set[Term] = s2set(list) + this
}
