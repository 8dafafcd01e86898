/*
 * Collects a problem's variables and its solution, transition, start and target constraints,
 * appending each definition in call order to an immutable sequence held in a var.
 */
package fun.scop.core

import fun.scop.csp.{Ctr, Var}

case class CoreProblem() {
  var variables:IndexedSeq[Var] = IndexedSeq.empty
  var startConstraints:IndexedSeq[Ctr] = IndexedSeq.empty
  var targetConstraints:IndexedSeq[Ctr] = IndexedSeq.empty
  var solutionConstraints:IndexedSeq[Ctr] = IndexedSeq.empty
  var transitionConstraints:IndexedSeq[Ctr] = IndexedSeq.empty

  def defV(x :Var) ={
    variables = variables:+x
  }
  def defC(c:Ctr) = {
    solutionConstraints = solutionConstraints:+c
  }
  def defT(c:Ctr) ={
    transitionConstraints = transitionConstraints :+ c
  }
  def start(c:Ctr) ={
    startConstraints = startConstraints:+c
  }
  def target(c:Ctr) ={
    targetConstraints = targetConstraints :+ c;
  }

  /**
   * Prints one comma-separated line per group in the order variables, solution, transition, start,
   * target; an empty group gives an empty line.
   */
  def show = {
    println(variables.mkString(","))
    println(solutionConstraints.mkString(","))
    println(transitionConstraints.mkString(","))
    println(startConstraints.mkString(","))
    println(targetConstraints.mkString(","))
  }

}
