package fun.scop.csp

import scala.collection.immutable.HashSet
import scala.collection.mutable

/** A translated problem: variables and clauses of linear literals. */
class CSPinCNF(var vars: IndexedSeq[Var], var clauses: IndexedSeq[Clause[LinearCmp]]) {

  def this() = this(IndexedSeq.empty, IndexedSeq.empty)

  def addVar(x: Var): Unit = vars :+= x

  def addClause(c: Clause[LinearCmp]): Unit = clauses :+= c

  def stats: String =
    s"CSPinCNF: ${vars.size} variables, ${clauses.size} clauses, ${clauses.map(_.cs.size).sum} literals"

  def show: String =
    (vars.map(x => s"$x in ${x.getDom}") ++ clauses.map(_.cs.mkString(" or "))).mkString("\n")

  private[this] def emptyClauseCheck(): Unit =
    if (clauses.exists(_.cs.isEmpty)) throw new fun.scop.ScopEmptyClauseFound("Empty Clause Found.")

  /** Narrows domains by every clause in turn, round after round, until a round changes none. */
  def propagateLoop: (Int, Int, Int) = {
    emptyClauseCheck()
    var (rmValues, rmLits, rmCs) = (0, 0, 0)
    vars.foreach(_.isModified = true)
    var changed = true
    while (changed) {
      changed = false
      var touched = HashSet.empty[Var]
      val kept = IndexedSeq.newBuilder[Clause[LinearCmp]]
      for (c <- clauses) {
        c.isModifiedCache = None
        val removed = c.removeFalseLit
        rmLits += removed
        if (c.isValid) rmCs += 1
        else {
          if (removed > 0 || c.isModified) {
            val (n, vs) = c.propagate
            if (n > 0) {
              rmValues += n
              touched ++= vs
              changed = true
            }
          }
          kept += c
        }
      }
      clauses = kept.result()
      vars.foreach(x => x.isModified = touched.contains(x))
    }
    (rmValues, rmLits, rmCs)
  }

  /** Narrows domains clause by clause, queueing again the clauses of each variable narrowed. */
  def propagateQueue: (Int, Int, Int) = {
    emptyClauseCheck()
    var (rmValues, rmLits, rmCs) = (0, 0, 0)
    val index = mutable.Map.empty[Var, List[Int]]
    for (i <- clauses.indices; x <- clauses(i).cs.flatMap(_.variables).distinct)
      index(x) = i :: index.getOrElse(x, Nil)
    val queued = Array.fill(clauses.size)(true)
    val dropped = Array.fill(clauses.size)(false)
    val queue = mutable.Queue.from(clauses.indices)
    while (queue.nonEmpty) {
      val i = queue.dequeue()
      queued(i) = false
      val c = clauses(i)
      rmLits += c.removeFalseLit
      if (c.isValid) {
        dropped(i) = true
        rmCs += 1
      } else {
        val (n, vs) = c.propagateForAC3
        rmValues += n
        for (x <- vs; j <- index.getOrElse(x, Nil) if !queued(j) && !dropped(j)) {
          queued(j) = true
          queue.enqueue(j)
        }
      }
    }
    clauses = clauses.indices.filterNot(dropped).map(clauses)
    vars.foreach(_.isModified = false)
    (rmValues, rmLits, rmCs)
  }
}

object CSPinCNF {
  /** Clauses the order encoding gives a literal: the product of its domain sizes but the largest. */
  def domainProduct(lit: LinearCmp): Long = {
    val sizes = lit.sum.axs.keys.toSeq.map(_.getDom.size.toLong).sorted
    sizes.dropRight(1).foldLeft(1L)((p, s) => math.min(p * s, Int.MaxValue.toLong))
  }

  /**
   * Variables, clauses, largest domain product of a literal, largest domain, longest clause,
   * largest literal arity, the averages of those four, and a map domain product -> literals.
   */
  def getStats(c: CSPinCNF): (Int, Int, Long, Int, Int, Int, Double, Double, Double, Double, Map[Long, Int]) = {
    val lits = c.clauses.flatMap(_.cs)
    val dps = lits.map(domainProduct)
    val doms = c.vars.map(_.getDom.size)
    val lens = c.clauses.map(_.cs.size)
    val arities = lits.map(_.sum.axs.size)
    def max[A](s: Seq[A], zero: A)(implicit o: Ordering[A]): A = if (s.isEmpty) zero else s.max
    def avg(s: Seq[Double]): Double = if (s.isEmpty) 0.0 else s.sum / s.size
    (c.vars.size, c.clauses.size, max(dps, 0L), max(doms, 0), max(lens, 0), max(arities, 0),
      avg(dps.map(_.toDouble)), avg(doms.map(_.toDouble)), avg(lens.map(_.toDouble)), avg(arities.map(_.toDouble)),
      dps.groupBy(identity).map { case (k, v) => k -> v.size })
  }
}
