package fun.scop.translator

import fun.scop.csp._

case object transElement {
  def getCmp(lhs: Term, cmp: Comparator, rhs: Term) = {
    cmp match {
      case EqCmp => Eq(lhs, rhs)
      case NeCmp => Ne(lhs, rhs)
      case LtCmp => Lt(lhs, rhs)
      case LeCmp => Le(lhs, rhs)
      case GtCmp => Gt(lhs, rhs)
      case GeCmp => Ge(lhs, rhs)
    }
  }

  def apply(gc: Element): Ctr = {
    val n = gc.list.size
    if(gc.index.isDefined) {
      val start = gc.startIndex
      val targetIndex = gc.index.get - start
      (gc.rank getOrElse ANY) match {
        case ANY =>
          // One implication per position, so only the position the shifted index equals must
          // satisfy the comparison; the shifted index must be a position.
          val c = for (i <- 0 until n) yield
            (targetIndex === i) ==> getCmp(gc.list(i), gc.cmp, gc.rhs)
          And(c :+ (targetIndex >= 0) :+ (targetIndex < n))
        case FIRST =>
          ???
        case LAST =>
          ???
      }
    } else {
      // Without an index, at least one element must satisfy it.
      Or(gc.list.map(x => getCmp(x, gc.cmp, gc.rhs)))
    }
  }
}
