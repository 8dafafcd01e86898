package fun.scop.translator
import fun.scop.csp.{Add, Ctr, Eq, Mod, Num, Xor}

case object transXor {
  /**
   * An odd number holds: the operands, as 0/1 terms, add up to an odd number, e.g. 1 or 3 for
   * n = 3.
   */
  def apply(xor: Xor): Ctr = Eq(Mod(Add(xor.cs), Num(2)), Num(1))
}
