/*
 * Two immutable case classes bundle encoding state: saved options, variable-to-DIMACS number maps
 * for the log and order encodings, per-integer pseudo-Boolean sums, the CNF name, the variable
 * list and the launch command.
 */
package fun.scop.launcher

import fun.scop.csp.{BoolVar, Var}
import fun.scop.encode.LogEncode

/**
 * Holds the per-variable sums as LogEncode.PbSum values.
 */
case class InternalState(
                                opSave: opParamsSave,
                                Log_var2dimacs: Map[BoolVar, Int],
                                Log_intVar2pbSum: Map[Var, LogEncode.PbSum],
                                Order_var2dimacs: Map[Var, Int],
                                cnfName: String,
                                vars: IndexedSeq[Var],
                                launchCMD: String,
                              )

/**
 * Has the same fields as InternalState, but its sums are HyOL.PbSum values.
 */
case class InternalState19(
                          opSave: opParamsSave,
                          Log_var2dimacs: Map[BoolVar, Int],
                          Log_intVar2pbSum: Map[Var, fun.scop.encode.HyOL.PbSum],
                          Order_var2dimacs: Map[Var, Int],
                          cnfName: String,
                          vars: IndexedSeq[Var],
                          launchCMD: String,
                          ) {

}
