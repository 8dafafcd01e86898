package fun.scop.translator

import fun.scop.csp._

case object transElementMatrix {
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

  def apply(gc: ElementMatrix): Ctr = {
    // These are last indices, not sizes; the column count comes from the first row.
    val (n, m) = (gc.list.size - 1, gc.list.head.size - 1)
    val startRowIndex = gc.startRowIndex
    val startColIndex = gc.startColIndex
    (gc.rowIndex, gc.colIndex) match {
      case (Some(t0), Some(t1)) =>
        val rowIndexVar = t0 - startRowIndex
        val colIndexVar = t1 - startColIndex
        // One implication per cell, so only the cell matched by both shifted indices gets the
        // comparison; both shifted indices must name a cell.
        val cs = for {
          i <- 0 to n
          j <- 0 to m
        } yield
          ((rowIndexVar === i) && (colIndexVar === j)) ==> getCmp(gc.list(i)(j), gc.cmp, gc.rhs)
        And(cs :+ (rowIndexVar >= 0) :+ (rowIndexVar <= n) :+ (colIndexVar >= 0) :+ (colIndexVar <= m))
      case _ =>
        ???
    }
  }
}
