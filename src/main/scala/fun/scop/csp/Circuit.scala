/*
 * Holds a global constraint over a sequence of terms with an optional start index and an optional
 * size term.
 */
package fun.scop.csp

case class Circuit(list: Seq[Term], startIndex: Option[Int], size: Option[Term] = None) extends GlobalCtr {
  /**
   * If no size is given, this adds nothing to allTermSet; otherwise it adds every term of the size
   * term.
   */
  val sizeTerm: Set[_ <: Term] = if (size.isEmpty) Set.empty else size.get.allTermSet

  override val allTermSet: Set[Term] = s2set(list) ++ sizeTerm + this

  override def isSat(a: Assignment) = ???

  override def replaceWith(var2var: Map[NumOrVar, NumOrVar]) = ???

  def spPropagate = ???

  def toSugar: String = ???

  /**
   * Prints the options as they stand, e.g. Some(0) or None.
   */
  override def toString: String = s"$productPrefix(${list.mkString("(", ",", ")")},$startIndex,$size)"
}
