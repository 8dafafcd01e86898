/*
 * Turns a CSP into a CSPinCNF whose clauses hold linear comparison literals. transCSPtoCSPinCNF
 * queues every constraint and drains the queue through toClauses, which splits conjunctions,
 * rewrites negations, implications, comparisons and global constraints into simpler constraints,
 * and passes what is left to toLits for one clause. A disjunct that toLits cannot flatten gets a
 * Boolean auxiliary variable, recorded in defined so that it is reused when the same constraint
 * comes up again. transCSPinCNFtoCSPinCNF and simplify then reshape the clauses, and
 * reCalcPreciseDomain narrows the auxiliary domains.
 */
package fun.scop.translator

import fun.scop.ScopException
import fun.scop.csp._
import fun.scop.encode.transExtensionWithMdd

/**
 * Translates a CSP into clauses of linear literals for the order and log encoders: constraints go
 * to negation normal form; a conjunction inside a disjunction gets a Boolean variable that
 * implies it; a global constraint is decomposed and the decomposition translated again.
 */
class TranslatorOrd extends TranslatorOnLSum {
  /**
   * The literal 0 <= 0, which holds under every assignment, stands for TRUE inside a clause.
   */
  private[this] val alwaysTrue = LinearCmpLe(LinearSum(Map.empty, 0))
  /** The Boolean variable standing for each conjunction put inside a disjunction. */
  private[this] var defined: Map[Ctr, Var] = Map()

  def transCSPtoCSPinCNF(csp: CSP): CSPinCNF = {
    // cnf starts over from the CSP's variables with no clauses, so any auxiliary variable issued
    // afterwards joins this problem.
    cnf = new CSPinCNF(csp.vars, IndexedSeq.empty)
    csp.ctrs.foreach(enqCtr)
    // transTerm enqueues the constraints that define each auxiliary variable it issues, so the
    // loop has to run until none are left.
    while (queue.nonEmpty) toClauses(queue.dequeue(), Nil)
    cnf
  }

  /** The literals in the encoders' form: `sum <= 0`, a `!=` as two of them. */
  def transCSPinCNFtoCSPinCNF(c: CSPinCNF): CSPinCNF = {
    // Each literal expands in place into its leSums, and each of those is wrapped as its own `sum
    // <= 0` literal in the same clause, so the disjunction is kept.
    val clauses = c.clauses.map(cl => Clause[LinearCmp](cl.cs.flatMap(_.leSums.map(LinearCmpLe(_)))))
    cnf = new CSPinCNF(c.vars, clauses)
    cnf
  }

  /** Leaves at most one literal of more than one variable in each clause. */
  def simplify(c: CSPinCNF): Unit = {
    cnf = c
    var named: Map[LinearCmp, Var] = Map()
    val clauses = c.clauses.flatMap { cl =>
      // Example: for x+y<=0 or u-v<=0 or z<=3, the clause keeps x+y<=0, replaces u-v<=0 by `b >=
      // 1`, and adds the clause b <= 0 or u-v<=0.
      val (complex, simple) = cl.cs.partition(_.sum.axs.size > 1)
      if (complex.size <= 1) Seq(cl)
      else {
        // named is shared across all clauses, so a literal seen again reuses its variable, and its
        // defining clause is added only the first time.
        val fresh = complex.tail.filterNot(named.contains)
        fresh.foreach(l => named += l -> issueAuxVar(l, Some(BoolDomain)))
        val head = Clause[LinearCmp](simple ++ complex.take(1) ++ complex.tail.map(l => isTrue(named(l))))
        head +: fresh.map(l => Clause[LinearCmp](Seq(isFalse(named(l)), l)))
      }
    }
    c.clauses = clauses
  }

  /** Narrows the domain of each auxiliary variable equal to a sum to the values the sum takes. */
  def reCalcPreciseDomain: Int = {
    var removed = 0
    for ((x, s) <- auxSums) {
      // An empty intersection is skipped rather than set, so this method never writes an empty
      // domain.
      val d = x.getDom cap s.preciseDomain(tableLimit)
      if (!d.isEmpty && d.size < x.getDom.size) {
        removed += x.getDom.size - d.size
        x.setDom(d)
      }
    }
    removed
  }

  /**
   * -b + 1 <= 0, that is b >= 1.
   */
  private[this] def isTrue(b: Var): LinearCmp = LinearCmpLe(LinearSum(Map(b -> -1), 1))

  /**
   * b <= 0, that is b = 0 for a Boolean b.
   */
  private[this] def isFalse(b: Var): LinearCmp = LinearCmpLe(LinearSum(Map(b -> 1), 0))

  private[this] def addClause(lits: Seq[LinearCmp]): Unit = cnf.addClause(Clause[LinearCmp](lits))

  /**
   * a - b as a linear sum, so `a <= b` becomes the literal `a - b <= 0`.
   */
  private[this] def diff(a: Term, b: Term): LinearSum = transTerm(a).add(transTerm(b).negate)

  private[this] def isGlobal(c: Ctr): Boolean = c.isInstanceOf[GlobalCtr] || c.isInstanceOf[ExtCtr]

  /** Adds clauses stating guard or c. */
  private[this] def toClauses(c: Ctr, guard: List[LinearCmp]): Unit = c match {
    case And(cs @ _*) => cs.foreach(toClauses(_, guard))
    case TRUE | ONE =>
    case Eq(a, b) =>
      val s = diff(a, b)
      // An equality becomes two clauses under the same guard: a - b <= 0 and b - a <= 0.
      addClause(LinearCmpLe(s) :: guard)
      addClause(LinearCmpLe(s.negate) :: guard)
    // Any other Eq adds clauses only when it has more than two terms, through transEqs.
    case e: Eq => if (e.ts.size > 2) toClauses(transEqs(e), guard)
    // negate pushes the negation down one level, and the result is translated again, so nested
    // negations unfold step by step.
    case Not(x) => toClauses(negate(x), guard)
    case imp: Imp => toClauses(transImp(imp), guard)
    case iff: Iff => toClauses(transIff(iff), guard)
    case xor: Xor => toClauses(transXor(xor), guard)
    case Comparison(l, r, cmp) => toClauses(transElement.getCmp(l, cmp, r), guard)
    case g if isGlobal(g) => toClauses(transGlobal(g), guard)
    // Whatever is left becomes one clause: the guard literals plus the disjuncts that toLits gives
    // for c.
    case _ => addClause(guard ++ toLits(c))
  }

  /** Literals whose disjunction implies c, and holds whenever c does. */
  private[this] def toLits(c: Ctr): Seq[LinearCmp] = c match {
    case Or(cs @ _*) => cs.flatMap(toLits)
    case Clause(cs) => cs.flatMap(toLits)
    case TRUE | ONE => Seq(alwaysTrue)
    // FALSE contributes no literal, so a clause made only of FALSE disjuncts is left with the
    // guard alone.
    case FALSE => Nil
    case l: LinearCmp => Seq(l)
    case Le(a, b) => Seq(LinearCmpLe(diff(a, b)))
    case Lt(a, b) => Seq(LinearCmpLt(diff(a, b)))
    case Ge(a, b) => Seq(LinearCmpLe(diff(b, a)))
    case Gt(a, b) => Seq(LinearCmpGt(diff(a, b)))
    case Ne(a, b) => Seq(LinearCmpNe(diff(a, b)))
    // A Boolean variable used as a literal means v > 0.
    case BoolVar(v) => Seq(LinearCmpGt(LinearSum(Map(v -> 1), 0)))
    case Not(x) => toLits(negate(x))
    case imp: Imp => toLits(transImp(imp))
    case iff: Iff => toLits(transIff(iff))
    case xor: Xor => toLits(transXor(xor))
    case Comparison(l, r, cmp) => toLits(transElement.getCmp(l, cmp, r))
    // Membership becomes a disjunction of equalities, and each equality falls to the default case
    // and gets its own Boolean variable.
    case In(t, IntSet(ts)) => toLits(Or(ts.toSeq.map(v => Eq(t, v))))
    case e: Eq if e.ts.size < 2 => Seq(alwaysTrue)
    case And(x) => toLits(x)
    case _ =>
      // Example: And(p, q) with two conjuncts reaches this case; b is issued, toClauses adds b <=
      // 0 or p and b <= 0 or q, and the disjunction receives b >= 1.
      if (!defined.contains(c)) {
        val b = issueAuxVar(c, Some(BoolDomain))
        defined += c -> b
        toClauses(c, List(isFalse(b)))
      }
      Seq(isTrue(defined(c)))
  }

  /** The negation of c, one level down. */
  private[this] def negate(c: Ctr): Ctr = c match {
    case Not(x) => x
    case And(cs @ _*) => Or(cs.map(Not(_)))
    case Or(cs @ _*) => And(cs.map(Not(_)))
    case Clause(cs) => And(cs.map(Not(_)))
    case TRUE | ONE => FALSE
    case FALSE => TRUE
    case Eq(a, b) => Ne(a, b)
    // An Eq of more than two terms is negated in its transEqs form; any other Eq is negated to
    // FALSE.
    case e: Eq => if (e.ts.size > 2) Not(transEqs(e)) else FALSE
    case Ne(a, b) => Eq(a, b)
    case Le(a, b) => Gt(a, b)
    case Lt(a, b) => Ge(a, b)
    case Ge(a, b) => Lt(a, b)
    case Gt(a, b) => Le(a, b)
    // A false Boolean variable is v <= 0.
    case BoolVar(v) => Le(v, Num(0))
    case Imp(a, b) => And(a, Not(b))
    case iff: Iff => Not(transIff(iff))
    case xor: Xor => Not(transXor(xor))
    case In(t, IntSet(ts)) => And(ts.toSeq.map(v => Ne(t, v)))
    case Comparison(l, r, cmp) => Not(transElement.getCmp(l, cmp, r))
    case LinearCmpLe(s) => LinearCmpGt(s)
    // not(s < 0) is s >= 0, written as -s <= 0.
    case LinearCmpLt(s) => LinearCmpLe(s.negate)
    case LinearCmpGt(s) => LinearCmpLe(s)
    // not(s != 0) comes back as an Eq, which toClauses then splits into two literals.
    case LinearCmpNe(s) => Eq(s, Num(0))
    case g if isGlobal(g) => Not(transGlobal(g))
    case _ => throw new ScopException(s"$c has no negation")
  }

  /** The decomposition of a global constraint. */
  def transGlobal(g: Ctr): Ctr = g match {
    case gc: AllDifferent => transAllDifferent(gc, this)
    case gc: AllDifferentList => transAllDifferentList(gc, this)
    case gc: AllDifferentMatrix => transAllDifferentMatix(gc, this)
    case gc: BinPacking1 => transBinPacking1(gc, this)
    case gc: BinPacking2 => transBinPacking2(gc, this)
    case gc: ChannelBasic => transChannelBasic(gc)
    case gc: Circuit => transCircuit(gc, this)
    case gc: Element => transElement(gc)
    case gc: ElementMatrix => transElementMatrix(gc)
    case gc: Knapsack => transKnapsack(gc)
    case gc: Precedence0 => transPrecedence0(gc, this)
    case gc: Precedence1 => transPrecedence1(gc)
    case gc: Precedence2 => transPrecedence2(gc)
    case gc: ExtCtr => transExtensionWithMdd(gc, this)
    case gc: Count => transCount(gc, this)
    case gc: Cardinality => transCardinality(gc, this)
    case gc: NValues => transNValues(gc, this)
    case gc: AllEqual => transAllEqual(gc)
    case gc: OrderedCtr => transOrderedCtr(gc)
    case gc: Lex => transLex(gc)
    case gc: LexMatrix => transLexMatrix(gc)
    case gc: NoOverlap => transNoOverlap(gc)
    case gc: Cumulative => transCumulative(gc, this)
    case gc: Regular => transRegular(gc, this)
    case gc: MddCtr => transMddCtr(gc)
    case gc: ChannelLists => transChannelLists(gc)
    case gc: ChannelValue => transChannelValue(gc)
    case gc: Minimum => transMinimum(gc, this)
    case gc: Maximum => transMaximum(gc, this)
    // A weighted sum becomes an ordinary comparison of sum(coeff * x) with rhs, built by
    // transElement.getCmp.
    case WeightedSum(list, coeffs, cmp, rhs) => transElement.getCmp(Add(list.zip(coeffs).map { case (x, a) => Mul(x, a) }), cmp, rhs)
    // An instantiation is a conjunction of x = v for each paired variable and value; zip drops any
    // unpaired extras.
    case Instantiation(vars, values) => And(vars.zip(values).map { case (x, v) => Eq(x, Num(v)) })
    case _ => throw new ScopException(s"${g.getClass.getSimpleName} has no translation yet: $g")
  }
}
