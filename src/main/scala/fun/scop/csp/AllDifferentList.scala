/*
 * Global constraint over a sequence of term sequences, with excepted integers also given as nested
 * sequences.
 */
package fun.scop.csp

case class AllDifferentList(lists: Seq[Seq[Term]], except: Seq[Seq[Int]] = Nil) extends GlobalCtr {
  override def toString(): String = s"$productPrefix${lists.mkString("(", ",", ")")}"

  def isSat(a: Assignment): Nothing = ???

  def replaceWith(var2var: Map[NumOrVar, NumOrVar]): Nothing = ???

  /**
   * The term set also includes this constraint itself.
   */
  val allTermSet: Set[Term] = ss2set(lists) + this
}
