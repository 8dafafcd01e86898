package fun.scop.translator

import fun.scop.csp._

/**
 * Each pair of boxes is apart in some dimension: one ends at or before the other starts. With
 * zeroIgnored, a box with a zero length in some dimension is free of the pair constraints.
 */
case object transNoOverlap {
  def apply(gc: NoOverlap): Ctr = {
    val (os, ls) = (gc.origins, gc.lengths)
    def zero(i: Int): Seq[Ctr] = if (gc.zeroIgnored) ls(i).map(l => Eq(l, Num(0))) else Nil
    And(for (i <- os.indices; j <- i + 1 until os.size) yield
      Or(zero(i) ++ zero(j) ++ os(i).indices.flatMap(k =>
        Seq(Le(os(i)(k) + ls(i)(k), os(j)(k)), Le(os(j)(k) + ls(j)(k), os(i)(k))))))
  }
}
