package fun.scop.csp

/** the remainder of t1 / t2, with the sign of t1 as in XCSP3 */
case class Mod(t1: Term, t2: Term) extends Term {
  val allTermSet: Set[Term] = t1.allTermSet ++ t2.allTermSet + this
  def value(a: Assignment): Int = t1.value(a) % t2.value(a)
  def replaceWith(var2var: Map[NumOrVar, NumOrVar]): Mod = Mod(t1.replaceWith(var2var), t2.replaceWith(var2var))
  override def toString: String = toStrfromTermCtr(productPrefix, t1, t2)
}
