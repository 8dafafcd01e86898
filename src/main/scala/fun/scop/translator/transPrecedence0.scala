/*
 * Encodes that hi appears only after an earlier low, with a 0/1 flag per position recording
 * whether low was seen.
 */
package fun.scop.translator

import fun.scop.csp._

case object transPrecedence0 {
  def apply(gc: Precedence0, toLSum: TranslatorOnLSum): Ctr = {
    val low = gc.low
    val hi = gc.hi
    val xs: Seq[Var] = gc.list

    val bs: Seq[Var] = for(i <- 0 until xs.size) yield {
      toLSum.issueAuxVar(gc, Some(IntDomain(0, 1)), Some(s"($i)"))
    }

    val cs: Seq[Ctr] = (for(i <- 0 until xs.size - 1) yield {
      val c1 = ((xs(i) === low) ==> (bs(i+1) === 1))
      val c2 = ((xs(i) !== low) ==> (bs(i) === bs(i+1)))
      val c3 = ((bs(i) === 0) ==> (xs(i) !== hi))
      (i, c1, c2, c3)
    }).map{case((i, c1, c2, c3)) => And(c1, c2, c3)}

    // The loop stops before the last position, so its hi check is added here.
    And(And(cs),
      bs(0) === 0,
      (bs(xs.size - 1) === 0) ==> (xs(xs.size - 1) !== hi))
  }
}
