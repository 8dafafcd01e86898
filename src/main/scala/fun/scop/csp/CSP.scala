package fun.scop.csp

import scala.collection.mutable.ArrayBuffer

/** A problem: variables, constraints and annotations. */
class CSP {
  private[this] val varBuffer = ArrayBuffer.empty[Var]
  private[this] val ctrBuffer = ArrayBuffer.empty[Ctr]
  private[this] var ctrView: IndexedSeq[Ctr] = null

  var annotation: Map[String, Any] = Map.empty

  def clear(): Unit = {
    varBuffer.clear()
    ctrBuffer.clear()
    ctrView = null
    annotation = Map.empty
  }

  def addVar(x: Var): Unit = varBuffer += x

  def addCtr(c: Ctr): Unit = {
    ctrBuffer += c
    ctrView = null
  }

  def vars: IndexedSeq[Var] = varBuffer.toIndexedSeq

  /** The constraints; setting them to null lets them be collected. */
  def ctrs: IndexedSeq[Ctr] = {
    if (ctrView == null && ctrBuffer != null) ctrView = ctrBuffer.toIndexedSeq
    ctrView
  }

  def ctrs_=(cs: IndexedSeq[Ctr]): Unit = {
    ctrBuffer.clear()
    if (cs != null) ctrBuffer ++= cs
    ctrView = cs
  }

  /** One line of counts. */
  def stats: String = {
    val ints = vars.count(!_.getDom.isBoolean)
    s"CSP: ${vars.size} variables ($ints integer, ${vars.size - ints} Boolean), ${ctrBuffer.size} constraints"
  }

  /** Class names of the constraints and of the nodes inside them. */
  def getAllCtrNames(): Set[String] = ctrBuffer.iterator.flatMap(_.terms).toSet
}
