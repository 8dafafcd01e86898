package fun.scop.csp

/** t1 / t2, rounded toward zero as in XCSP3 */
case class Div(t1: Term, t2: Term) extends Term {
  val allTermSet: Set[Term] = t1.allTermSet ++ t2.allTermSet + this
  def value(a: Assignment): Int = t1.value(a) / t2.value(a)
  def replaceWith(var2var: Map[NumOrVar, NumOrVar]): Div = Div(t1.replaceWith(var2var), t2.replaceWith(var2var))
  override def toString: String = toStrfromTermCtr(productPrefix, t1, t2)
}
