package fun.scop.translator

import fun.scop.csp._

/** Exactly one 0/1 list variable is 1: the one whose shifted index is value. */
case object transChannelValue {
  def apply(gc: ChannelValue): Ctr = {
    val xs = gc.list
    And(Eq(Add(xs), Num(1)) +: xs.indices.map(i => Iff(Eq(xs(i), Num(1)), Eq(gc.value, Num(i + gc.startIndex)))))
  }
}
