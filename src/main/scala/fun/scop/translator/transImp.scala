/*
 * Rewrites the implication c1 → c2 as the disjunction ¬c1 ∨ c2.
 */
package fun.scop.translator
import fun.scop.csp.{Ctr, Imp}

case object transImp {
  def apply(imp: Imp): Ctr = !imp.c1 || imp.c2
}
