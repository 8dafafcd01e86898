package fun.scop.encode

import fun.scop.ScopException
import fun.scop.csp._
import fun.scop.sat.SatSolver

/** The log encoding: every integer variable becomes bits. */
object LogEncode extends Encoder {
  /** One bit of an integer variable. */
  case class PbLit(boolVar: BoolVar)

  /** x = sum(a * bit) + b */
  case class PbSum(axs: Seq[(Int, PbLit)], b: Int)

  /** The code of every bit variable. */
  var var2dimacs: Map[Var, Int] = Map()
  var intVar2pbSum: Map[Var, PbSum] = Map()

  def nofVars: Int = 0

  def apply(csp: CSPinCNF, sat: SatSolver): Unit = throw new ScopException("the log encoding is not written yet")

  def decode(x: Var, model: Array[Int]): Int = throw new ScopException("the log encoding is not written yet")
}
