package fun.scop.encode

import fun.scop.csp._
import fun.scop.sat.SatSolver

import scala.collection.mutable.ArrayBuffer

/**
 * The order encoding: a variable x with values d(0) < ... < d(k-1) gets one SAT variable per cut
 * `x <= d(i)`, i < k-1, numbered from var2dimacs(x); a literal `sum <= 0` becomes the clauses
 * that forbid every combination of cuts exceeding it.
 */
object OrderEncode extends Encoder {
  /** The code of the first cut of every variable. */
  var var2dimacs: Map[Var, Int] = Map()
  private[this] var count = 0
  private[this] val TRUE_LIT = Int.MaxValue
  private[this] val FALSE_LIT = 0

  def nofVars: Int = count

  /** The SAT variables x takes: one per cut, at least one. */
  def width(x: Var): Int = math.max(1, x.getDom.size - 1)

  def apply(csp: CSPinCNF, sat: SatSolver): Unit = {
    var2dimacs = Map()
    count = 0
    val vars = (csp.vars ++ csp.clauses.flatMap(_.cs.flatMap(_.variables))).distinct
    for (x <- vars) {
      var2dimacs += x -> (count + 1)
      count += width(x)
      val base = var2dimacs(x)
      for (i <- 0 until x.getDom.size - 2) sat.addClause(Seq(-(base + i), base + i + 1))
    }
    for (c <- csp.clauses) {
      val cnf = c.cs.flatMap(_.leSums).foldLeft(Seq(Seq.empty[Int])) { (acc, s) =>
        val f = encodeLe(s)
        for (a <- acc; b <- f) yield a ++ b
      }
      cnf.foreach(cl => sat.addClause(cl.distinct))
    }
  }

  /** The literal `x <= c`: a cut, or TRUE_LIT / FALSE_LIT outside the domain. */
  def le(x: Var, c: Long): Int = {
    val d = x.getDom
    if (c < d.lb) FALSE_LIT
    else if (c >= d.ub) TRUE_LIT
    else {
      val vs = d.valueList
      var (lo, hi) = (0, vs.size - 1) // vs(lo) <= c < vs(hi)
      while (hi - lo > 1) {
        val mid = (lo + hi) / 2
        if (vs(mid) <= c) lo = mid else hi = mid
      }
      var2dimacs(x) + lo
    }
  }

  private[this] def neg(l: Int): Int = if (l == TRUE_LIT) FALSE_LIT else if (l == FALSE_LIT) TRUE_LIT else -l

  /** The literal `a * x <= c`. */
  private[this] def atMost(x: Var, a: Int, c: Long): Int =
    if (a > 0) le(x, Math.floorDiv(c, a.toLong))
    else neg(le(x, -Math.floorDiv(c, -a.toLong) - 1))

  /** The clauses of `s <= 0`. */
  def encodeLe(s: LinearSum): Seq[Seq[Int]] = {
    val terms = s.axs.toIndexedSeq.sortBy(_._1.getDom.size)
    val n = terms.size
    val minSuf = Array.fill(n + 1)(0L)
    val maxSuf = Array.fill(n + 1)(0L)
    for (i <- n - 1 to 0 by -1) {
      val (x, a) = terms(i)
      val (lo, hi) = (a.toLong * x.getDom.lb, a.toLong * x.getDom.ub)
      minSuf(i) = minSuf(i + 1) + math.min(lo, hi)
      maxSuf(i) = maxSuf(i + 1) + math.max(lo, hi)
    }
    val out = ArrayBuffer.empty[Seq[Int]]
    def rec(i: Int, c: Long, clause: List[Int]): Unit = {
      if (minSuf(i) > c) out += clause
      else if (maxSuf(i) <= c) ()
      else {
        val (x, a) = terms(i)
        if (i == n - 1) {
          val l = atMost(x, a, c)
          if (l == FALSE_LIT) out += clause else if (l != TRUE_LIT) out += l :: clause
        } else {
          val vs = x.getDom.valueList
          // x takes at least v (a > 0) or at most v (a < 0): the rest is at most c - a * v
          val order = if (a > 0) vs.indices else vs.indices.reverse
          var stop = false
          for (k <- order if !stop) {
            val v = vs(k)
            val l = if (a > 0) { if (k == 0) FALSE_LIT else le(x, vs(k - 1)) }
                    else { if (k == vs.size - 1) FALSE_LIT else neg(le(x, v)) }
            val rest = c - a.toLong * v
            if (minSuf(i + 1) > rest) stop = true
            rec(i + 1, rest, if (l == FALSE_LIT) clause else l :: clause)
          }
        }
      }
    }
    rec(0, -s.b.toLong, Nil)
    out.toSeq
  }

  def decode(x: Var, model: Array[Int]): Int = {
    val vs = x.getDom.valueList
    val base = var2dimacs(x)
    vs.indices.init.find(i => base + i < model.length && model(base + i) > 0).map(vs).getOrElse(vs.last)
  }
}
