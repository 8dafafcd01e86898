package fun.scop.csp

/** The domain {0, 1} of Boolean variables. */
object BoolDomain extends IntervalDomain(0, 1) {
  private def readResolve(): Object = BoolDomain
}
