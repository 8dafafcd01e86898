package fun.scop.translator

import fun.scop.csp._

case object transBinPacking2 {
  def apply(gc: BinPacking2, toLSum: TranslatorOnLSum): Ctr = {
    // A bin that no item can take still has its load, 0.
    val bins = (gc.list.flatMap(_.getDom.valueList) ++ gc.capacity.indices).toSet.toSeq sorted
    val xs = gc.list
    val ss = gc.size
    val cs = gc.capacity
    val loads = gc.loads
    val n = gc.list size

    // one 0/1 auxiliary variable per (item index, bin value) pair
    val binVar: Map[(Int, Int), Var] =
      (for(i <- 0 until xs.size;
           d <- xs(i).getDom.valueList) yield {
        (i, d) -> toLSum.issueAuxVar(gc, Some(IntDomain(0, 1)), Some(s"($i,$d)"))
      }).toMap

    // The flag is 1 exactly when item i sits in bin d, so a bin's load counts the items placed
    // there and no other.
    for(i <- 0 until xs.size;
        d <- xs(i).getDom.valueList) {
      toLSum.enqCtr((xs(i) === d) <==> (binVar(i, d) === 1))
    }

    val cons = for(b <- bins) yield {
      // Only items that can take value b add to bin b's load; for example, sizes 3 and 5 against
      // capacity 6 give 3*f0+5*f1 <= 6.
      val filteredIndices = (0 until n).filter(i => xs(i).getDom.valueList.contains(b))
      val constraint =
        WeightedSum(filteredIndices.map(i => binVar(i, b)),
          filteredIndices.map(i => Num(ss(i))),
          if(loads) EqCmp else LeCmp,
          cs(b))
      (b, filteredIndices, constraint)
    }

    And(cons.map(_._3))
  }
}
