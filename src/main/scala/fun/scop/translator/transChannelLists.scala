package fun.scop.translator

import fun.scop.csp._

/**
 * Each list1 value is an index of list2, and list1(i) = j implies list2(j) = i, indices shifted
 * by the start indices. With lists of equal size this makes list1 a bijection, so the converse
 * follows.
 */
case object transChannelLists {
  def apply(gc: ChannelLists): Ctr = {
    val (xs, s1, ys, s2) = (gc.list1, gc.startIndex1, gc.list2, gc.startIndex2)
    And(for (i <- xs.indices) yield And(
      Or(ys.indices.map(j => Eq(xs(i), Num(j + s2)))) +:
        ys.indices.map(j => Imp(Eq(xs(i), Num(j + s2)), Eq(ys(j), Num(i + s1))))))
  }
}
