package fun.scop.translator

import fun.scop.csp._

/**
 * Each value some list term may take, except the excluded ones, counts 1 when a term takes it;
 * the number of such values is compared with rhs.
 */
case object transNValues {
  def apply(gc: NValues, toLSum: TranslatorOnLSum): Ctr = {
    val xs = terms2vars(gc.list, toLSum)
    val values = xs.flatMap(_.getDom.valueList).distinct.filterNot(gc.except.contains)
    transElement.getCmp(Add(values.map(v => Or(xs.map(x => Eq(x, Num(v)))))), gc.cmp, gc.rhs)
  }
}
