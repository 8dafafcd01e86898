/*
 * Models sum <= 0: it can never hold once the sum's lower bound exceeds 0, and always holds when
 * its upper bound is at most 0.
 */
package fun.scop.csp

/**
 * 线性不等式 `<=`
 *
 */
case class LinearCmpLe(sum: LinearSum) extends LinearCmp {
  val cmp: LeCmp.type = LeCmp

  def replaceWith(var2var: Map[NumOrVar, NumOrVar]) = ???

  /**
   * 检验是否恒不满足
   *
   * @return
   */
  override def isUnsatisfiable: Boolean = sum.getDomain.lb > 0

  /**
   * 检验是否永真
   *
   * @return
   */
  override def isValid: Boolean = sum.getDomain.ub <= 0
}
