package fun.scop.translator

import fun.scop.csp._

/** All terms equal: one n-ary equality, translated as a chain of neighbours. */
case object transAllEqual {
  def apply(gc: AllEqual): Ctr = Eq(gc.list)
}
