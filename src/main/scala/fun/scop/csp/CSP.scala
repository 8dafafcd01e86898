package fun.scop.csp

/** A problem: variables, constraints and annotations. */
class CSP {
  private[this] var varSeq: IndexedSeq[Var] = Vector.empty

  /** The constraints; setting them to null lets them be collected. */
  var ctrs: IndexedSeq[Ctr] = Vector.empty

  var annotation: Map[String, Any] = Map.empty

  def clear(): Unit = {
    varSeq = Vector.empty
    ctrs = Vector.empty
    annotation = Map.empty
  }

  def addVar(x: Var): Unit = varSeq :+= x

  def addCtr(c: Ctr): Unit = ctrs :+= c

  def vars: IndexedSeq[Var] = varSeq

  /** One line of counts. */
  def stats: String = {
    val ints = vars.count(!_.getDom.isBoolean)
    s"CSP: ${vars.size} variables ($ints integer, ${vars.size - ints} Boolean), ${ctrs.size} constraints"
  }

  /** Class names of the constraints and of the nodes inside them. */
  def getAllCtrNames(): Set[String] = ctrs.iterator.flatMap(_.terms).toSet
}
