/*
 * Models sum < 0; for example, a sum domain of [0, 5] makes it unsatisfiable, and [-4, -1] makes
 * it always true.
 */
package fun.scop.csp

/**
 * 线性不等式 `<`
 *
 */
case class LinearCmpLt(sum: LinearSum) extends LinearCmp {
  val cmp: LtCmp.type = LtCmp

  def replaceWith(var2var: Map[NumOrVar, NumOrVar]) = ???

  /**
   * 检验是否恒不满足
   *
   * @return
   */
  override def isUnsatisfiable: Boolean = sum.getDomain.lb >= 0

  /**
   * 检验是否永真
   *
   * @return
   */
  override def isValid: Boolean = sum.getDomain.ub < 0

}
