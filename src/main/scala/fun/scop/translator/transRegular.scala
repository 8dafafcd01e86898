package fun.scop.translator

import fun.scop.csp._

/**
 * A state variable before and after each list variable: the first holds the start state, the
 * last a final state, and each step follows one transition reading the variable's value.
 */
case object transRegular {
  /** The value of a transition; the parsers pass Integer or Long objects. */
  def value(v: Object): Int = v match {
    case n: java.lang.Number => n.intValue
    case s => s.toString.toInt
  }

  def apply(gc: Regular, toLSum: TranslatorOnLSum): Ctr = {
    val ts = gc.transitions.toSeq.map(t => (t(0).toString, value(t(1)), t(2).toString))
    val states = (gc.startState +: gc.finalStates.toSeq ++: ts.flatMap(t => Seq(t._1, t._3))).distinct
    val id = states.zipWithIndex.toMap
    val xs = gc.list
    val qs = (0 to xs.size).map(i => toLSum.issueAuxVar(gc, Some(IntDomain(0, states.size - 1)), Some(s"state $i")))
    val steps = for (i <- xs.indices) yield
      Or(ts.filter(t => xs(i).getDom.contains(t._2)).map { case (s, v, e) =>
        And(Eq(qs(i), Num(id(s))), Eq(xs(i), Num(v)), Eq(qs(i + 1), Num(id(e))))
      })
    And(Eq(qs.head, Num(id(gc.startState))) +: Or(gc.finalStates.toSeq.map(f => Eq(qs.last, Num(id(f))))) +: steps)
  }
}
