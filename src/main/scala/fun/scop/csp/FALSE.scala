/*
 * Three constant constraints whose satisfaction ignores the assignment; each is its own only term
 * and comes back unchanged from variable renaming.
 */
package fun.scop.csp

case object FALSE extends IntCtr {
  val allTermSet: Set[Term] = Set(this)
  def isSat(a: Assignment): Boolean = false
  /**
   * Holds no variables, so renaming returns the same object.
   */
  def replaceWith(var2var: Map[NumOrVar, NumOrVar]): this.type = this
  override def toString = "FALSE"
}

case object TRUE extends IntCtr {
  val allTermSet: Set[Term] = Set(this)
  def isSat(a: Assignment): Boolean = true
  def replaceWith(var2var: Map[NumOrVar, NumOrVar]): this.type = this
  override def toString = "TRUE"
}

case object ONE extends IntCtr {
  val allTermSet: Set[Term] = Set(this)
  /**
   * Satisfied by any assignment, as TRUE is.
   */
  def isSat(a: Assignment): Boolean = true
  def replaceWith(var2var: Map[NumOrVar, NumOrVar]): this.type = this
  override def toString = "TRUE"
}
