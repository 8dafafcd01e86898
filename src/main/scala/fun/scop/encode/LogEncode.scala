package fun.scop.encode

import fun.scop.ScopException
import fun.scop.csp._
import fun.scop.sat.SatSolver

import scala.collection.mutable
import scala.collection.mutable.ArrayBuffer

/**
 * The log encoding: every integer variable becomes bits. A variable x with values lb..ub gets n
 * bits, x = lb + sum(2^i * bit i), at least one; clauses forbid the bit patterns above ub and the
 * holes of its domain. A literal `sum <= 0` becomes `sum(c * l) <= k` over bit literals l with
 * c > 0, whose weighted bits adders sum up into a binary number that a comparator bounds by k.
 * In a clause of several literals, each gets a SAT variable that implies it.
 */
object LogEncode extends Encoder {
  /** One bit of an integer variable. */
  case class PbLit(boolVar: BoolVar)

  /** x = sum(a * bit) + b */
  case class PbSum(axs: Seq[(Int, PbLit)], b: Int)

  /** The code of every bit variable. */
  var var2dimacs: Map[Var, Int] = Map()
  var intVar2pbSum: Map[Var, PbSum] = Map()
  private[this] var count = 0
  private[this] var sat: SatSolver = _
  /** The codes of the bits of every variable, lowest first. */
  private[this] val codes = mutable.HashMap.empty[Var, IndexedSeq[Int]]

  def nofVars: Int = count

  private[this] def newVar(): Int = { count += 1; count }

  /** The bits x takes: enough for ub - lb, at least one. */
  def width(x: Var): Int = math.max(1, 64 - java.lang.Long.numberOfLeadingZeros(x.ub.toLong - x.lb))

  def apply(csp: CSPinCNF, sat: SatSolver): Unit = {
    var2dimacs = Map()
    intVar2pbSum = Map()
    codes.clear()
    count = 0
    this.sat = sat
    val vars = (csp.vars ++ csp.clauses.flatMap(_.cs.flatMap(_.variables))).distinct
    for (x <- vars) {
      if (x.ub.toLong - x.lb > Int.MaxValue) throw new ScopException(s"the domain of $x is too wide for the log encoding")
      val bits = for (i <- 0 until width(x)) yield {
        val bit = new Var(s"$x#bit$i")
        bit.setDom(BoolDomain)
        bit.aux = true
        var2dimacs += bit -> newVar()
        (1 << i, PbLit(BoolVar(bit)))
      }
      intVar2pbSum += x -> PbSum(bits, x.lb)
      codes(x) = bits.map(p => var2dimacs(p._2.boolVar.v))
    }
    for (x <- vars) encodeDomain(x)
    for (c <- csp.clauses) {
      val lits = c.cs.flatMap(_.leSums).map(normalize)
      if (!lits.exists { case (cs, k) => cs.map(_._1).sum <= k }) {
        lits.filter(_._2 >= 0) match {
          case Seq() => contradiction()
          case Seq((cs, k)) => encodePb(cs, k, Nil)
          case live =>
            val ps = live.map(_ => newVar())
            sat.addClause(ps)
            for (((cs, k), p) <- live.zip(ps)) encodePb(cs, k, List(-p))
        }
      }
    }
  }

  /** Clauses no model satisfies. */
  private[this] def contradiction(): Unit = {
    val v = newVar()
    sat.addClause(Seq(v))
    sat.addClause(Seq(-v))
  }

  /** Forbids the values of x's bits above ub and in the holes of its domain. */
  private[this] def encodeDomain(x: Var): Unit = {
    val bits = codes(x)
    leConst(bits, x.ub.toLong - x.lb, Nil)
    val vs = x.getDom.valueList
    for (i <- 0 until vs.size - 1 if vs(i + 1) - vs(i) > 1) {
      // q: x is at most vs(i), -q: x is at least vs(i + 1)
      val q = newVar()
      leConst(bits, vs(i).toLong - x.lb, List(-q))
      leConst(bits.map(-_), (1L << bits.size) - 1 - (vs(i + 1).toLong - x.lb), List(q))
    }
  }

  /** `s <= 0` as `sum(c * l) <= k` over bit literals l, c > 0, divided by the gcd of the c. */
  private[this] def normalize(s: LinearSum): (Seq[(Long, Int)], Long) = {
    var k = -s.b.toLong
    val terms = for ((x, a) <- s.axs.toSeq; (l, i) <- codes(x).zipWithIndex) yield {
      val c = a.toLong << i
      if (c > 0) (c, l) else { k -= c; (-c, -l) }
    }
    k -= s.axs.map { case (x, a) => a.toLong * x.lb }.sum
    val g = terms.foldLeft(0L)((g, t) => BigInt(g).gcd(BigInt(t._1)).toLong)
    if (g <= 1) (terms, k) else (terms.map(t => (t._1 / g, t._2)), Math.floorDiv(k, g))
  }

  /** Clauses of `prefix or sum(c * l) <= k`: adders make the sum a binary number. */
  private[this] def encodePb(terms: Seq[(Long, Int)], k: Long, prefix: List[Int]): Unit = {
    val buckets = ArrayBuffer.empty[mutable.Queue[Int]]
    def bucket(i: Int) = {
      while (buckets.size <= i) buckets += mutable.Queue.empty[Int]
      buckets(i)
    }
    for ((c, l) <- terms; i <- 0 until 64 - java.lang.Long.numberOfLeadingZeros(c) if ((c >> i) & 1) == 1) bucket(i) += l
    var i = 0
    while (i < buckets.size) {
      val q = buckets(i)
      while (q.size >= 2) {
        val in = if (q.size >= 3) Seq(q.dequeue(), q.dequeue(), q.dequeue()) else Seq(q.dequeue(), q.dequeue())
        q += xor(in)
        bucket(i + 1) += atLeastTwo(in)
      }
      i += 1
    }
    leConst(buckets.map(_.headOption.getOrElse(0)).toIndexedSeq, k, prefix)
  }

  /** A new variable equal to the parity of the literals. */
  private[this] def xor(in: Seq[Int]): Int = {
    val s = newVar()
    for (signs <- 0 until 1 << in.size) {
      val lits = in.indices.map(j => if (((signs >> j) & 1) == 1) -in(j) else in(j))
      sat.addClause(lits :+ (if (Integer.bitCount(signs) % 2 == 1) s else -s))
    }
    s
  }

  /** A new variable true when at least two of the two or three literals are. */
  private[this] def atLeastTwo(in: Seq[Int]): Int = {
    val c = newVar()
    for (Seq(a, b) <- in.combinations(2)) sat.addClause(Seq(-a, -b, c))
    if (in.size == 2) in.foreach(a => sat.addClause(Seq(a, -c)))
    else for (Seq(a, b) <- in.combinations(2)) sat.addClause(Seq(a, b, -c))
    c
  }

  /**
   * Clauses of `prefix or sum(2^i * bits(i)) <= k`, where a bit 0 is always false: for each
   * i where k has a 0, bit i is false or some higher bit where k has a 1 is.
   */
  private[this] def leConst(bits: IndexedSeq[Int], k: Long, prefix: List[Int]): Unit = {
    val n = bits.size
    if (k < 0) { if (prefix.isEmpty) contradiction() else sat.addClause(prefix) }
    else if (n >= 63 || k < (1L << n) - 1) {
      for (i <- 0 until n if bits(i) != 0 && ((k >> i) & 1) == 0) {
        val higher = (i + 1 until n).filter(j => ((k >> j) & 1) == 1)
        if (higher.forall(bits(_) != 0)) sat.addClause(prefix ++ (-bits(i) +: higher.map(-bits(_))))
      }
    }
  }

  def decode(x: Var, model: Array[Int]): Int = {
    val s = intVar2pbSum(x)
    s.b + s.axs.map { case (a, PbLit(BoolVar(bit))) =>
      val v = var2dimacs(bit)
      if (v < model.length && model(v) > 0) a else 0
    }.sum
  }
}
