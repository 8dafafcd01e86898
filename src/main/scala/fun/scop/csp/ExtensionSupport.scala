/*
 * A table constraint whose listed tuples over xs are the allowed ones, grouped optionally by
 * groupId and tagged with the flags.
 */
package fun.scop.csp

/** The tuples of table are the allowed ones. */
case class ExtensionSupport(xs: Array[Var], table: Array[Array[Int]], flags: Set[ExtFlag],
                            groupId: Option[String] = None) extends ExtCtr {
  val ExtType: String = "support"
  /**
   * The Array of variables is turned into a Seq so s2set can collect it.
   */
  val allTermSet: Set[Term] = s2set(xs.toSeq) + this

  def isSat(a: Assignment): Nothing = ???

  def replaceWith(var2var: Map[NumOrVar, NumOrVar]): Nothing = ???

  /**
   * Prints the variables and the tuple count, not the tuples themselves.
   */
  override def toString: String = s"$productPrefix(${xs.mkString("(", ",", ")")},${table.length} tuples)"
}
