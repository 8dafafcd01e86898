/*
 * Builds one precedence constraint per consecutive pair of values and, when covered, requires some
 * element to equal the last value.
 */
package fun.scop.translator

import fun.scop.csp._

case object transPrecedence2 {
  def apply(gc: Precedence2): Ctr = {
    val values = gc.values
    val xs = gc.list
    // Values 1, 2, 3 give the pairs (1,2) and (2,3).
    var cs: Seq[Ctr] = values.sliding(2).toSeq.map(value => Precedence0(xs, value(0), value(1)))
    val lits = for(i <- 0 until xs.size) yield
      xs(i) === values.last
    if(gc.covered)
      cs :+= Or(lits)
    And(cs)
  }
}
