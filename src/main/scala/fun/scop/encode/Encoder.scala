package fun.scop.encode

import fun.scop.csp.{CSPinCNF, Var}
import fun.scop.sat.SatSolver

/** Writes a translated problem as clauses into a SAT solver, and reads values back. */
trait Encoder {
  def apply(csp: CSPinCNF, sat: SatSolver): Unit

  /** The value of x in a model: model(v) is v when v is true, -v or 0 when false. */
  def decode(x: Var, model: Array[Int]): Int

  /** The number of SAT variables the last apply used. */
  def nofVars: Int

  /** The model of a solved in-process solver, as decode reads it. */
  def modelOf(sat: SatSolver): Array[Int] = Array.tabulate(nofVars + 1)(v => if (v == 0) 0 else sat.model(v))
}
