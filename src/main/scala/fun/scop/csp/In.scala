package fun.scop.csp

/** t takes one of the values of set */
case class In(t: Term, set: IntSet) extends PrimCtr {
  val allTermSet: Set[Term] = t.allTermSet ++ set.allTermSet + this
  def isSat(a: Assignment): Boolean = set.values(a).contains(t.value(a))
  def replaceWith(var2var: Map[NumOrVar, NumOrVar]): In = In(t.replaceWith(var2var), set.replaceWith(var2var))
  override def toString: String = toStrfromTermCtr(productPrefix, t, set)
}
