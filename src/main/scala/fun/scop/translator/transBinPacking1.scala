package fun.scop.translator

import fun.scop.csp._

case object transBinPacking1 {

  def apply(gc: BinPacking1, toLSum: TranslatorOnLSum): Ctr = {
    // Bins are all values in any item's domain, deduplicated and sorted.
    val bins = gc.list.flatMap(x => x.getDom.valueList).toSet.toSeq.sorted
    val xs = gc.list // item assignments
    val ss = gc.size // item sizes

    val n = gc.list.size

    val binVar = (
      for (i <- 0 until xs.size;
        d <- xs(i).getDom.valueList)
        yield (i, d) -> toLSum.issueAuxVar(
          gc, Some(IntDomain(0, 1)), Some(s"(${i},${d})"))
      )
          .toMap

    for (i <- 0 until xs.size;
        d <- xs(i).getDom.valueList) {
          // Both directions: the flag is 1 exactly when item i sits in bin d.
          toLSum.enqCtr((xs(i) === d) <==> (binVar((i,d)) === 1))
        }

    val cs = for (b <- bins) yield {
      // Items that can never take bin b are left out of its sum. The condition holds only
      // against a bin that holds an item.
      val filteredIndices = (0 until n).filter(i => xs(i).getDom.valueList.contains(b))
      val constraint = Or(And(filteredIndices.map(i => binVar((i,b)) === 0)),
        new WeightedSum(filteredIndices.map(i => binVar((i,b))),
                        filteredIndices.map(i => new Num(ss(i))), gc.cmp, gc.rhs))

      (b, filteredIndices, constraint)
    }
    val css = cs.map{case (_,_,c) => c}

    And(css)
  }

}
