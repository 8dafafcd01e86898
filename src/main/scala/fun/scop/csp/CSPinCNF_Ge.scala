package fun.scop.csp

/** Statistics of a CSPinCNF once it is in the encoders' normal form (literals `sum <= 0`). */
object CSPinCNF_Ge {
  def getStats(c: CSPinCNF): (Int, Int, Long, Int, Int, Int, Double, Double, Double, Double, Map[Long, Int]) =
    CSPinCNF.getStats(c)
}
