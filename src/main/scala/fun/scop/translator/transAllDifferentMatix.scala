/*
 * Translates an AllDifferent matrix by applying the AllDifferent translation to each row and each
 * column with the same except values, then conjoining all the results.
 */
package fun.scop.translator

import fun.scop.csp.{AllDifferent, AllDifferentMatrix, And, Ctr}

case object transAllDifferentMatix {
  def apply(gc: AllDifferentMatrix, toLSum: TranslatorOnLSum): Ctr = {
    //定义行约束
    val rows = gc.lists.map(i => transAllDifferent.apply(AllDifferent(i,gc.except),toLSum))
    // The column count comes from the first row.
    val transverse_matrix = Array.fill(gc.lists(0).size)( Array.fill(gc.lists.size)(null: fun.scop.csp.Term) )
    for(i<- 0 until gc.lists.size; j <-0 until gc.lists(i).size ){
      transverse_matrix(j)(i) = gc.lists(i)(j)
    }
    val cols = transverse_matrix.map(i=>transAllDifferent(AllDifferent(i, gc.except), toLSum))
    And(rows++cols)
  }

}
