/*
 * Maps each term to a variable, adding an auxiliary variable constrained equal to the term's
 * linear sum unless that sum is a bare variable.
 */
package fun.scop.translator

import fun.scop.csp.{Term, Var}

case object terms2vars {
  def apply(ts: Seq[Term], toLSum: TranslatorOnLSum): Seq[Var] = {
    ts.map {
      case v: Var => v
      case t: Term =>
        val sum = toLSum.transTerm(t)
        // Only 1·x + 0 reuses x; 2·x or x+1 gets an auxiliary.
        if (sum.axs.size == 1 && sum.axs.values.head == 1 && sum.b == 0)
          sum.axs.keys.head
        else {
          val aux = toLSum.issueAuxVar(sum, Some(sum.getDomain))
          toLSum.enqCtr(aux === sum)
          aux
        }
    }
  }
}
