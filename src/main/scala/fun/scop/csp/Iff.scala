package fun.scop.csp

/** All of cs hold, or none does; `Iff(a, b)` and `Iff(seq)` */
case class Iff(cs: Ctr*) extends IntCtr {
  val allTermSet: Set[Term] = s2set(cs) + this
  def isSat(a: Assignment): Boolean = cs.map(_.isSat(a)).distinct.size <= 1
  def replaceWith(var2var: Map[NumOrVar, NumOrVar]): Iff = Iff(cs.map(_.replaceWith(var2var)))
  override def toString: String = toStrfromTermCtr(productPrefix, cs: _*)
}

object Iff {
  def apply(cs: Iterable[Ctr]): Iff = new Iff(cs.toSeq: _*)
}
