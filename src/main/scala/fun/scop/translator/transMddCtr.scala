package fun.scop.translator

import fun.scop.csp._

/**
 * A diagram is an automaton whose start is the root, the state no transition enters, and whose
 * one final state is the terminal, the state no transition leaves.
 */
case object transMddCtr {
  def apply(gc: MddCtr): Ctr = {
    val starts = gc.transitions.map(_(0).toString).toSet
    val ends = gc.transitions.map(_(2).toString).toSet
    Regular(gc.list, gc.transitions, (starts -- ends).head, (ends -- starts).toArray)
  }
}
