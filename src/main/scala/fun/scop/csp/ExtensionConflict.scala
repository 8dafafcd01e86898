/*
 * A table constraint whose listed tuples over xs are forbidden, grouped optionally by groupId and
 * tagged with the flags.
 */
package fun.scop.csp

/** The tuples of table are the forbidden ones. */
case class ExtensionConflict(xs: Array[Var], table: Array[Array[Int]], flags: Set[ExtFlag],
                             groupId: Option[String] = None) extends ExtCtr {
  val ExtType: String = "conflict"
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
