package fun.scop.translator

import fun.scop.csp._

/**
 * The number of list terms equal to one of the values, each term counting 1 when it does,
 * compared with rhs.
 */
case object transCount {
  def apply(gc: Count, toLSum: TranslatorOnLSum): Ctr = {
    val xs = terms2vars(gc.list, toLSum)
    transElement.getCmp(Add(xs.map(x => Or(gc.values.map(v => Eq(x, v))))), gc.cmp, gc.rhs)
  }
}
