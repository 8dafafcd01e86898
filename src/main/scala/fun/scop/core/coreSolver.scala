/*
 * Groups a problem with its encoder and SAT solver; defines no behaviour.
 */
package fun.scop.core

import fun.scop.encode.Encoder
import fun.scop.sat.SatSolver

case class CoreSolver(core:CoreProblem, encoder: Encoder, satSolver: SatSolver){
}
