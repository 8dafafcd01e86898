package fun.scop.translator

import fun.scop.ScopException
import fun.scop.csp._

/**
 * At each time point where some task runs (origin <= t < origin + length), the heights of the
 * running tasks sum cmp limit. The load rises only at origins, so they suffice for an upper
 * bound; it falls at ends, which are checked too for the other comparisons. Given ends are
 * origins + lengths.
 */
case object transCumulative {
  def apply(gc: Cumulative, toLSum: TranslatorOnLSum): Ctr = {
    val hs = gc.heights
    val n = hs.size
    val es = gc.ends
    val os = gc.origins
    val ls = gc.lengths
    if (os.size != n || ls.size != n || (es.nonEmpty && es.size != n))
      throw new ScopException(s"tasks of unequal sizes in $gc")
    val upper = gc.cmp == LeCmp || gc.cmp == LtCmp
    val points = os ++ (if (upper) Nil else os.indices.map(i => os(i) + ls(i)))
    val loads = for (t <- points) yield {
      val runs = os.indices.map(i => toLSum.transTerm(And(Le(os(i), t), Lt(t, os(i) + ls(i)))))
      Imp(Or(runs.map(r => Eq(r, Num(1)))), transElement.getCmp(Add(runs.indices.map(i => Mul(hs(i), runs(i)))), gc.cmp, gc.limit))
    }
    And(loads ++ es.indices.map(i => Eq(es(i), os(i) + ls(i))))
  }
}
