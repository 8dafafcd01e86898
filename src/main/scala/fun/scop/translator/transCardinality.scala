package fun.scop.translator

import fun.scop.csp._

/**
 * Each value is counted over the list and the count kept between its occurrence bounds; a closed
 * list also takes only the listed values.
 */
case object transCardinality {
  def apply(gc: Cardinality, toLSum: TranslatorOnLSum): Ctr = {
    val xs = terms2vars(gc.list, toLSum)
    val counts = for (i <- gc.values.indices) yield {
      val n = toLSum.transTerm(Add(xs.map(x => Eq(x, gc.values(i)))))
      if (gc.occursMin(i) == gc.occursMax(i)) Eq(n, gc.occursMin(i))
      else And(Le(gc.occursMin(i), n), Le(n, gc.occursMax(i)))
    }
    val closed = if (gc.closed) xs.map(x => Or(gc.values.map(v => Eq(x, v)))) else Nil
    And(counts ++ closed)
  }
}
