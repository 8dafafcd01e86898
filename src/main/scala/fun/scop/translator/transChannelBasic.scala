package fun.scop.translator

import fun.scop.csp._

case object transChannelBasic {
  def apply(gc: ChannelBasic): Ctr = {
    val n = gc.list.size
    val c = for(i <- gc.startIndex until n) yield
      // list(i) equals j exactly when list(j) equals i, for every pair.
      And((gc.startIndex until n) map (j => (gc.list(i) === j) <==> (gc.list(j) === i)))
    And(c)
  }
}
