/*
 * Represents an exclusive-or over sub-constraints; substitution maps each sub-constraint and
 * rebuilds through the companion's Iterable overload.
 */
package fun.scop.csp

case class Xor(cs: Ctr*) extends IntCtr {
  val allTermSet: Set[Term] = s2set(cs) + this

  def isSat(a: Assignment): Nothing = ???

  def replaceWith(var2var: Map[NumOrVar, NumOrVar]): Xor = {
    Xor(cs map {c => c.replaceWith(var2var)})
  }

  override def toString: String = toStrfromTermCtr(productPrefix, cs: _*)
}

object Xor {
  /**
   * Spreads any Iterable as varargs, so mapped collections like the one in replaceWith become a
   * new Xor.
   */
  def apply(cs: Iterable[Ctr]): Xor = {
    new Xor(cs.toSeq: _*)
  }
}
