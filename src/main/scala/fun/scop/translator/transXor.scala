package fun.scop.translator
import fun.scop.csp.{Add, And, Ctr, Eq, Mod, Num, Or, Xor}

case object transXor {
  /**
   * An odd number holds. For two operands that is exactly one: Or(a, b) and Or(!a, !b), plain
   * clauses. For more, the operands, as 0/1 terms, add up to an odd number, e.g. 1 or 3 for n = 3.
   */
  def apply(xor: Xor): Ctr = if (xor.cs.size > 2) Eq(Mod(Add(xor.cs), Num(2)), Num(1)) else {
    val n   = xor.cs.size
    var cons: Seq[Ctr] = Nil
    for (i <- 0 until n) for (j <- i+1 until n) {
      cons +:= Or(!xor.cs(i), !xor.cs(j))
    }
    And(Or(xor.cs) +: cons)
  }
}
