/*
 * Models sum != 0, and also reports a variable's current domain bounds as a pair.
 */
package fun.scop.csp

/**
 * 线性不等式 `!=`
 *
 */
case class LinearCmpNe(sum: LinearSum) extends LinearCmp {
  val cmp: NeCmp.type = NeCmp

  def replaceWith(var2var: Map[NumOrVar, NumOrVar]) = ???

  /**
   * 返回变量 x 的当前定义域上下界，定义域为空时返回 None
   */
  override def getBound(x: Var): Option[(Int, Int)] = {
    val lb: Int = x.getDom.lb
    val ub: Int = x.getDom.ub
    if (lb > ub) None
    else Some((lb, ub))
  }

  /**
   * 检验是否恒不满足
   *
   * @return
   */
  override def isUnsatisfiable: Boolean = {
    val sdom = sum.getDomain
    // The constraint fails only when the sum's domain is exactly {0}; a domain such as {0, 3} can
    // still avoid 0.
    sdom.size == 1 && sdom.contains(0)
  }

  /**
   * 检验是否永真
   *
   * @return
   */
  override def isValid: Boolean = !sum.getDomain.contains(0)
}
