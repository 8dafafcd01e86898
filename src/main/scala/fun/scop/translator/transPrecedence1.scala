package fun.scop.translator

import fun.scop.csp._

case object transPrecedence1 {
  def apply(gc: Precedence1): Ctr = {
    val values = gc.list.flatMap(_.getDom.valueList).toSet.toSeq.sorted
    val xs = gc.list

    // a single value fixes every variable; otherwise chain precedences of consecutive values
    val cs =
      // With two or more values, each consecutive pair forms a Precedence0, so the smaller value
      // first appears earlier.
      if(values.size == 1) xs.map(_ === values.head)
      else values.sliding(2).map(value => Precedence0(xs, value(0), value(1)))

    And(cs.toSeq)
  }
}
