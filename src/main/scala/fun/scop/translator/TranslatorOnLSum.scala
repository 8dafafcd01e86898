package fun.scop.translator

import fun.scop.csp._

import scala.collection.mutable

/**
 * Linearizes terms into LinearSum. A part that is not linear gets an auxiliary variable, defined
 * by constraints put in the queue of constraints still to translate.
 */
abstract class TranslatorOnLSum {
  /** The problem being built; auxiliary variables join it. */
  protected var cnf: CSPinCNF = new CSPinCNF
  protected val queue: mutable.Queue[Ctr] = mutable.Queue.empty
  /** Auxiliary variables equal to a linear sum, whose domains reCalcPreciseDomain refines. */
  protected var auxSums: Map[Var, LinearSum] = Map()
  private[this] var auxCount = 0
  /** Largest number of value combinations a table definition of a non-linear term may list. */
  val tableLimit = 1 << 16

  /** A fresh auxiliary variable; its domain defaults to the one of origin. */
  def issueAuxVar(origin: Term, dom: Option[IntDomain], name: Option[String] = None): Var = {
    auxCount += 1
    val d = dom.getOrElse(origin match {
      case s: LinearSum => s.getDomain
      case _ => BoolDomain
    })
    val x = Var(s"_aux$auxCount" + name.map("_" + _).getOrElse(""), d)
    x.aux = true
    origin match {
      case s: LinearSum => auxSums += x -> s
      case _ =>
    }
    cnf.addVar(x)
    x
  }

  /** c is translated too. */
  def enqCtr(c: Ctr): Unit = queue.enqueue(c)

  /** t as a variable: itself, or an auxiliary variable equal to it. */
  def toVar(t: Term): Var = terms2vars(Seq(t), this).head

  def transTerm(t: Term): LinearSum = t match {
    case Num(n) => LinearSum(Map.empty, n)
    case x: Var => LinearSum(Map(x -> 1), 0)
    case s: LinearSum => s
    case Add(ts @ _*) => ts.map(transTerm).foldLeft(LinearSum(Map.empty, 0))(_ add _)
    case Sub(ts @ _*) => ts.tail.map(transTerm).foldLeft(transTerm(ts.head))((s, o) => s.add(o.negate))
    case Neg(t1) => transTerm(t1).negate
    case Mul(ts @ _*) => ts.map(transTerm).reduceLeft(mul(t, _, _))
    case Sqr(t1) => transTerm(Mul(t1, t1))
    case Div(t1, t2) => function(t, Seq(t1, t2), vs => vs(0) / vs(1), vs => vs(1) != 0)
    case Mod(t1, t2) => function(t, Seq(t1, t2), vs => vs(0) % vs(1), vs => vs(1) != 0)
    case Pow(t1, t2) => function(t, Seq(t1, t2), vs => BigInt(vs(0)).pow(vs(1)).toInt, vs => vs(1) >= 0)
    case Abs(t1) => function(t, Seq(t1), vs => math.abs(vs(0)), _ => true)
    case Dist(t1, t2) => transTerm(Abs(Sub(t1, t2)))
    case Min(ts @ _*) => extremum(t, ts, isMin = true)
    case Max(ts @ _*) => extremum(t, ts, isMin = false)
    case If(c, t1, t2) =>
      val (s1, s2) = (transTerm(t1), transTerm(t2))
      val z = issueAuxVar(t, Some(s1.getDomain cup s2.getDomain))
      enqCtr(Imp(c, Eq(z, s1)))
      enqCtr(Imp(Not(c), Eq(z, s2)))
      LinearSum(Map(z -> 1), 0)
    case c: Ctr =>
      val b = issueAuxVar(c, Some(BoolDomain))
      enqCtr(Iff(Eq(b, Num(1)), c))
      LinearSum(Map(b -> 1), 0)
    case _ => throw new fun.scop.ScopException(s"$t has no translation as a term")
  }

  /** s1 * s2: scaled when one is constant, else an auxiliary variable. */
  private[this] def mul(origin: Term, s1: LinearSum, s2: LinearSum): LinearSum =
    if (s1.axs.isEmpty) s2.scale(s1.b)
    else if (s2.axs.isEmpty) s1.scale(s2.b)
    else {
      val (x0, y0) = (toVar(s1), toVar(s2))
      val (x, y) = if (x0.getDom.size <= y0.getDom.size) (x0, y0) else (y0, x0)
      val corners = for (a <- Seq(x.lb, x.ub); b <- Seq(y.lb, y.ub)) yield a * b
      val z = issueAuxVar(origin, Some(
        if (x.getDom.size.toLong * y.getDom.size <= tableLimit)
          IntDomain(for (a <- x.getDom.valueList; b <- y.getDom.valueList) yield a * b)
        else IntDomain(corners.min, corners.max)))
      // x = a implies z = a * y
      for (a <- x.getDom.valueList) {
        enqCtr(Or(Ne(x, Num(a)), Le(z, Mul(Num(a), y))))
        enqCtr(Or(Ne(x, Num(a)), Ge(z, Mul(Num(a), y))))
      }
      LinearSum(Map(z -> 1), 0)
    }

  /** f of ts, given by one clause pair a combination of values; combinations out of `ok` are forbidden. */
  private[this] def function(origin: Term, ts: Seq[Term], f: Seq[Int] => Int, ok: Seq[Int] => Boolean): LinearSum = {
    val xs = ts.map(t => toVar(t))
    val combos = xs.foldLeft(Seq(Seq.empty[Int]))((acc, x) => for (vs <- acc; v <- x.getDom.valueList) yield vs :+ v)
    if (combos.size > tableLimit) throw new fun.scop.ScopException(s"$origin has too many value combinations")
    val (good, bad) = combos.partition(ok)
    if (good.isEmpty) throw new fun.scop.ScopEmptyDomainFound(s"$origin has no value")
    val z = issueAuxVar(origin, Some(IntDomain(good.map(f))))
    for (vs <- bad) enqCtr(Or(xs.zip(vs).map { case (x, v) => Ne(x, Num(v)) }))
    for (vs <- good) {
      val differ = xs.zip(vs).map { case (x, v) => Ne(x, Num(v)): Ctr }
      val c = f(vs)
      enqCtr(Or(differ :+ Le(z, Num(c))))
      enqCtr(Or(differ :+ Ge(z, Num(c))))
    }
    LinearSum(Map(z -> 1), 0)
  }

  /** The least (or greatest) of ts: at most (least) each, and equal to one. */
  private[this] def extremum(origin: Term, ts: Seq[Term], isMin: Boolean): LinearSum = {
    val ss = ts.map(transTerm)
    val dom =
      if (isMin) IntDomain(ss.map(_.lb).min, ss.map(_.ub).min)
      else IntDomain(ss.map(_.lb).max, ss.map(_.ub).max)
    val z = issueAuxVar(origin, Some(dom))
    for (s <- ss) enqCtr(if (isMin) Le(z, s) else Ge(z, s))
    enqCtr(Or(ss.map(s => if (isMin) Ge(z, s) else Le(z, s))))
    LinearSum(Map(z -> 1), 0)
  }
}
