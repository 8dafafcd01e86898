package fun.scop.translator
import fun.scop.csp.{And, Ctr, Or, Xor}

case object transXor {
  /**
   * Exactly one holds: the big Or gives at least one, and one pairwise Or(!a, !b) per pair gives
   * at most one, e.g. 3 pairs for n = 3.
   */
  def apply(xor: Xor): Ctr = {
    val n   = xor.cs.size
    var cons: Seq[Ctr] = Nil
    for (i <- 0 until n) for (j <- i+1 until n) {
      val or = Or(!xor.cs(i), !xor.cs(j))
      cons +:= or
    }
    And(Or(xor.cs) +: cons)
  }
}
