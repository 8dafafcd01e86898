package fun.scop.csp

/** All of ts are equal; `Eq(a, b)` and `Eq(seq)` */
case class Eq(ts: Term*) extends PrimCtr {
  val allTermSet: Set[Term] = s2set(ts) + this
  def isSat(a: Assignment): Boolean = ts.map(_.value(a)).distinct.size <= 1
  def replaceWith(var2var: Map[NumOrVar, NumOrVar]): Eq = Eq(ts.map(_.replaceWith(var2var)))
  override def toString: String = toStrfromTermCtr(productPrefix, ts: _*)
}

object Eq {
  def apply(ts: Iterable[Term]): Eq = new Eq(ts.toSeq: _*)
}
