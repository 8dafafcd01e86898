/*
 * Each neighbour pair becomes (¬c0 ∨ c1) ∧ (c0 ∨ ¬c1), and all pairs are conjoined.
 */
package fun.scop.translator
import fun.scop.csp.{And, Ctr, Iff}

case object transIff {
  def apply(iff: Iff): Ctr = And{iff.cs.sliding(2).map(c=>(!c(0) || c(1)) && (c(0) || !c(1))).toSeq}
}
