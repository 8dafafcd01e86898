/*
 * Models sum > 0: it can never hold once the sum's upper bound is at most 0, and always holds when
 * its lower bound exceeds 0.
 */
package fun.scop.csp

/**
 * 线性不等式 `>`
 *
 */
case class LinearCmpGt(sum: LinearSum) extends LinearCmp {
  val cmp: GtCmp.type = GtCmp

  def replaceWith(var2var: Map[NumOrVar, NumOrVar]) = ???

  /**
   * 检验是否恒不满足
   *
   * @return
   */
  override def isUnsatisfiable: Boolean = sum.getDomain.ub <= 0

  /**
   * 检验是否永真
   *
   * @return
   */
  override def isValid: Boolean = sum.getDomain.lb > 0
}
