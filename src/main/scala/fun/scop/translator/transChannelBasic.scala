package fun.scop.translator

import fun.scop.csp._

case object transChannelBasic {
  def apply(gc: ChannelBasic): Ctr = {
    val n = gc.list.size
    val s = gc.startIndex
    val c = for(i <- 0 until n) yield
      // list(i) equals j exactly when list(j) equals i, for every pair, values shifted by startIndex;
      // each value is an index.
      And(((0 until n) map (j => (gc.list(i) === j + s) <==> (gc.list(j) === i + s))) :+ (gc.list(i) >= s) :+ (gc.list(i) < n + s))
    And(c)
  }
}
