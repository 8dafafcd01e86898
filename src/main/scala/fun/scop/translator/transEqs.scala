/*
 * Splits a chained equality into neighbour pairs: [a,b,c] becomes Eq(a,b) ∧ Eq(b,c).
 */
package fun.scop.translator
import fun.scop.csp.{And, Ctr, Eq}

case object transEqs {
  def apply(eqs: Eq): Ctr = And{
    eqs.ts.sliding(2).map(t=>Eq(t(0),t(1))).toSeq
  }
}
