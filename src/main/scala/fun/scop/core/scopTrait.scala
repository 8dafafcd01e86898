/*
 * Provides a small DSL: lang forwards definitions to the problem of the current coreScop, which is
 * held in a DynamicVariable. using installs another coreScop for one block; otherwise a default
 * scope with Sat4j and OrderEncode is used.
 */
package fun.scop.core

import fun.scop.csp.{Ctr, IntDomain, Var}
import fun.scop.encode.{Encoder, OrderEncode}
import fun.scop.sat._

import scala.util.DynamicVariable

trait coreTrait{
  def core : CoreProblem

  var variables:Seq[Var] = Seq()
  var startConstraints:Seq[Ctr] = Seq()
  var targetConstraints:Seq[Ctr] = Seq()
  var solutionConstraints:Seq[Ctr] = Seq()
  var transitionConstraints:Seq[Ctr] = Seq()

  val t=Int.MinValue
  val tt=Int.MaxValue

  /**
   * Attaches the domain IntDomain(a,b) before registering, so the problem gets the variable
   * already bounded.
   */
  def defV(x:Var, a:Int,b:Int): Unit = {
    x.setDom(IntDomain(a,b))
    core.defV(x)
  }
  def defC(c:Ctr) = {
    core.defC(c)
  }
  def defT(c:Ctr) ={
    core.defT(c)
  }
  def start(c:Ctr) ={
    core.start(c)
  }
  def target(c:Ctr) ={
    core.target(c)
  }

}

class coreScop(var core:CoreProblem, var satSolver: SatSolver, var encoder:Encoder, var coreSolver: CoreSolver){
  /**
   * Each auxiliary constructor fills one default and delegates: OrderEncode, then Sat4j, then a
   * new CoreProblem; the CoreSolver is built from those same parts.
   */
  def this(core: CoreProblem, satSolver: SatSolver, encoder: Encoder) {
    this(core,satSolver, encoder, CoreSolver(core,encoder,satSolver))
  }

  def this(core:CoreProblem, satSolver: SatSolver) {
    this(core , satSolver, OrderEncode)
  }

  def this(core: CoreProblem) {
    this(core, new Sat4j("default"))
  }

  def this() {
    this(new CoreProblem)
  }

  def use(newEncoder: Encoder): Unit ={
    this.encoder=newEncoder
    this.satSolver=satSolver
  }

  def use(newSatSolver: SatSolver):Unit ={
    this.satSolver=newSatSolver
    this.encoder=encoder
  }
}

object lang extends coreTrait {

  val scopVar = new DynamicVariable[coreScop](new coreScop())

  def core = {
    scopVar.value.core
  }
  def satSolver={
    scopVar.value.satSolver
  }
  def encoder = {
    scopVar.value.encoder
  }

  def coreSolver ={
    scopVar.value.coreSolver
  }

  def use(newEncoder: Encoder)={
    scopVar.value.use(newEncoder)
  }
  def use(newSatSolver: SatSolver):Unit={
    scopVar.value.use(newSatSolver)
  }

  /**
   * withValue restores the previous scope when the block returns or throws; the default argument
   * gives each call a fresh, empty scope.
   */
  def using(corescop: coreScop = new coreScop())(block: => Unit): Unit ={
    scopVar.withValue(corescop){
      block
    }
  }
}
