package fun.scop.translator

import fun.scop.ScopException
import fun.scop.csp._

/**
 * The least list term cmp rhs. With an index of rank ANY, the term at index - startIndex is
 * the least; other ranks have no translation.
 */
case object transMinimum {
  /** The extremum m of list (least when isMin) cmp rhs, and list(index - start) = m. */
  def extremum(gc: Ctr, list: Seq[Term], isMin: Boolean, cmp: Comparator, rhs: Term, start: Int,
               index: Option[Term], rank: Option[TRank], toLSum: TranslatorOnLSum): Ctr = {
    val xs = terms2vars(list, toLSum)
    val m = toLSum.transTerm(if (isMin) Min(xs) else Max(xs))
    val c = transElement.getCmp(m, cmp, rhs)
    (index, rank.getOrElse(ANY)) match {
      case (None, _) => c
      case (Some(k), ANY) => And(c, Or(xs.indices.map(i => And(Eq(k, Num(i + start)), Eq(xs(i), m)))))
      case (_, r) => throw new ScopException(s"rank $r of $gc has no translation")
    }
  }

  def apply(gc: Minimum, toLSum: TranslatorOnLSum): Ctr =
    extremum(gc, gc.list, isMin = true, gc.cmp, gc.rhs, gc.startIndex, gc.index, gc.rank, toLSum)
}
