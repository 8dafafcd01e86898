package fun.scop.translator

import fun.scop.csp._

/** list(i) + lengths(i) cmp list(i + 1) for each neighbour pair; no lengths means 0. */
case object transOrderedCtr {
  def apply(gc: OrderedCtr): Ctr = {
    val xs = gc.list
    And(for (i <- 0 until xs.size - 1) yield {
      val lhs = if (gc.lengths.isEmpty) xs(i) else xs(i) + gc.lengths(i)
      transElement.getCmp(lhs, gc.cmp, xs(i + 1))
    })
  }
}
