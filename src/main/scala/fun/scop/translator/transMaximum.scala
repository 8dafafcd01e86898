package fun.scop.translator

import fun.scop.csp._

/** The greatest list term cmp rhs; an index as in transMinimum. */
case object transMaximum {
  def apply(gc: Maximum, toLSum: TranslatorOnLSum): Ctr =
    transMinimum.extremum(gc, gc.list, isMin = false, gc.cmp, gc.rhs, gc.startIndex, gc.index, gc.rank, toLSum)
}
