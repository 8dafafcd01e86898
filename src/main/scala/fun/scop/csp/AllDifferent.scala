/*
 * Global constraint over a sequence of terms, with optional excepted integers that default to
 * none.
 */
package fun.scop.csp

case class AllDifferent(list: Seq[Term], except: Seq[Int] = Nil) extends GlobalCtr {
  override def toString(): String = s"$productPrefix${list.mkString("(", ",", ")")}"

  def isSat(a: Assignment): Nothing = ???

  def replaceWith(var2var: Map[NumOrVar, NumOrVar]): Nothing = ???

  /**
   * The term set also includes this constraint itself.
   */
  val allTermSet: Set[Term] = s2set(list) + this
}
