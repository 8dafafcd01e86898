/*
 * Wraps a boolean-domain variable as a literal constraint that holds when the variable's value is
 * at least one.
 */
package fun.scop.csp

case class BoolVar(v: Var) extends IntCtr with Literal {
  require(v.getDom.isBoolean)

  override val allTermSet: Set[Term] = v.allTermSet + this

  override def isSat(a: Assignment): Boolean = v.value(a) >= 1

  def lb: Int = 0

  def ub: Int = 1

  /**
   * The renaming must map the variable to a Var, or the cast throws.
   */
  override def replaceWith(var2var: Map[NumOrVar, NumOrVar]): BoolVar = BoolVar(v.replaceWith(var2var).asInstanceOf[Var])

  override def toString: String = toStrfromTermCtr(productPrefix, v)
}
