/*
 * Tests the CSP-to-CNF translation and its propagation. A parsed XCSP3 model using every intension
 * operator must keep exactly its brute-force solutions. Loop and queue propagation must reach the
 * same domains, linear literals must give the bounds their arithmetic implies, and extension
 * tables must give the same solutions under each extEncoding option. intension is a def, so each
 * call parses the model anew.
 */
package fun.scop.translator

import fun.scop.{ScopEmptyClauseFound, TestUtil}
import fun.scop.csp._
import fun.scop.parser.XCSP3Parser
import org.junit.Assert._
import org.junit.Test

class TranslatorTest {
  /** Every intension operator, and logic over conditions. */
  def intension: CSP = new XCSP3Parser().parse(TestUtil.xcsp(
    """<var id="a"> -2..2 </var> <var id="b"> 1..2 </var> <var id="c"> -2 0 3 </var> <var id="d"> 0..6 </var>
      |<var id="f"> 0..1 </var> <var id="g"> 0..1 </var>""".stripMargin,
    """<intension> eq(d, add(mul(a,b), sqr(b))) </intension>
      |<intension> le(sub(div(c,b), mod(a,b)), 1) </intension>
      |<intension> ge(pow(b,2), abs(a)) </intension>
      |<intension> le(dist(a,c), 4) </intension>
      |<intension> ge(add(min(a,c), max(b,c), if(gt(a,0), 1, 0)), 0) </intension>
      |<intension> in(add(a,c), set(-2,0,1,3,5)) </intension>
      |<intension> ne(neg(a), c) </intension>
      |<intension> le(add(eq(a,b), lt(c,a), f), 1) </intension>
      |<intension> or(and(eq(f,1), not(eq(g,1))), xor(eq(a,1), eq(b,2))) </intension>
      |<intension> iff(gt(a,0), eq(g,1)) </intension>
      |<intension> imp(eq(f,1), ne(a,c)) </intension>""".stripMargin))

  /** Xor has no isSat: its constraint is checked here. */
  def holds(csp: CSP)(m: Map[Var, Int]): Boolean = {
    // Fixes every variable to its value so each constraint's isSat can check it.
    val a = Assignment(Instantiation(csp.vars, csp.vars.map(m)))
    // The pattern requires exactly six variables in declaration order a, b, c, d, f, g.
    val Seq(_, b, _, _, f, g) = csp.vars.map(m)
    val av = m(csp.vars.head)
    // patch(8, Nil, 1) drops the ninth constraint, the or/xor one, whose meaning is restated by
    // hand.
    csp.ctrs.patch(8, Nil, 1).forall(_.isSat(a)) && ((f == 1 && g != 1) || ((av == 1) != (b == 2)))
  }

  @Test def linearizationAndClausesKeepEverySolution(): Unit = {
    val csp = intension
    val expected = TestUtil.bruteForce(csp.vars)(holds(csp))
    assertTrue(expected.nonEmpty)
    // The translation must neither lose nor add solutions.
    assertEquals(expected, TestUtil.solutions(csp, csp.vars))
    // the constant ONE always holds, and its negation never
    val x = Var("x", IntDomain(0, 3))
    // ONE makes the first clause always hold; Not(ONE) leaves x <= 1, so only 0 and 1 remain.
    val ones = TestUtil.csp(Seq(x), Or(ONE, Gt(x, Num(5))), Or(Not(ONE), Le(x, Num(1))))
    val one = TestUtil.bruteForce(Seq(x))(m => ones.ctrs.forall(_.isSat(Assignment(Instantiation(Seq(x), Seq(m(x)))))))
    assertEquals(Set(Seq(0), Seq(1)), one)
    assertEquals(one, TestUtil.solutions(ones, Seq(x)))
  }

  @Test def loopAndQueuePropagationReachTheSameDomains(): Unit = {
    def propagated(queue: Boolean): Seq[String] = {
      val csp = intension
      val tr = new TranslatorOrd
      val cnf = tr.transCSPinCNFtoCSPinCNF(tr.transCSPtoCSPinCNF(csp))
      // Both paths start from a freshly parsed model, so neither sees domains the other narrowed.
      val (values, _, _) = if (queue) cnf.propagateQueue else cnf.propagateLoop
      assertTrue(values > 0)
      cnf.vars.map(x => s"$x:${x.getDom}")
    }
    // Domains are compared as printed text, in variable order.
    assertEquals(propagated(queue = false), propagated(queue = true))
    val csp = intension
    // The preprop option "queue" must not change the solution set.
    assertEquals(TestUtil.solutions(csp, csp.vars), TestUtil.solutions(intension, csp.vars, preprop = "queue"))
  }

  @Test def linearLiteralsBoundTheirVariables(): Unit = {
    val x = Var("x", IntDomain(Seq(1, 4, 6)))
    val y = Var("y", IntDomain(Seq(0, 2, 4)))
    // Zero coefficients are dropped so a term with coefficient 0 does not list its variable.
    def sum(ax: Int, ay: Int, b: Int) = LinearSum(Map(x -> ax, y -> ay).filter(_._2 != 0), b)
    // 2x - y - 8 <= 0 with y at most 4 gives x <= 6, keeping all of {1,4,6}.
    assertEquals(Some((1, 6)), LinearCmpLe(sum(2, -1, -8)).getBound(x))
    assertEquals(Some((1, 4)), LinearCmpLe(sum(2, -1, -5)).getBound(x))
    // y >= 2x - 1 >= 1 since x >= 1, so y's lowest allowed value is 2.
    assertEquals(Some((2, 4)), LinearCmpLe(sum(2, -1, -1)).getBound(y))
    assertEquals(Some((4, 6)), LinearCmpLe(sum(-1, 0, 2)).getBound(x))
    assertEquals(Some((4, 6)), LinearCmpLt(sum(-1, 0, 1)).getBound(x))
    assertEquals(Some((1, 4)), LinearCmpGt(sum(-1, 0, 5)).getBound(x))
    // x + 10 <= 0 is impossible over x's domain, so there is no bound.
    assertEquals(None, LinearCmpLe(sum(1, 0, 10)).getBound(x))
    assertEquals(Some((1, 6)), LinearCmpNe(sum(1, 0, -4)).getBound(x))
    assertTrue(LinearCmpLe(sum(1, 1, -10)).isValid)
    // x + y < 1 fails because the smallest sum is 1 + 0 = 1.
    assertTrue(LinearCmpLt(sum(1, 1, -1)).isUnsatisfiable)
    assertFalse(LinearCmpLt(sum(1, 1, -2)).isUnsatisfiable)
    assertTrue(LinearCmpGt(sum(1, 0, -6)).isUnsatisfiable)
    // 5 is not in x's domain, so x != 5 always holds.
    assertTrue(LinearCmpNe(sum(1, 0, -5)).isValid)
    assertTrue(LinearCmpNe(LinearSum(Map.empty, 0)).isUnsatisfiable)
  }

  @Test def anEmptyClauseProvesUnsatisfiability(): Unit = {
    for (queue <- Seq(false, true)) {
      val x = Var("x", IntDomain(0, 3))
      val y = Var("y", IntDomain(0, 3))
      val tr = new TranslatorOrd
      // x > y + 3 with x <= 3 forces y < 0, clashing with y > 0, so both propagation modes must
      // throw.
      val cnf = tr.transCSPinCNFtoCSPinCNF(tr.transCSPtoCSPinCNF(TestUtil.csp(Seq(x, y), Gt(x, Add(y, Num(3))), Gt(y, Num(0)))))
      assertThrows(classOf[ScopEmptyClauseFound], () => if (queue) cnf.propagateQueue else cnf.propagateLoop)
    }
  }

  @Test def orderEncodingOfEachComparator(): Unit = {
    for (cmp <- Seq(EqCmp, NeCmp, LeCmp, LtCmp, GeCmp, GtCmp)) {
      val x = Var("x", IntDomain(-2, 2))
      val y = Var("y", IntDomain(Seq(-1, 0, 3)))
      val z = Var("z", IntDomain(Seq(0, 2, 5, 6)))
      val xs = Seq(x, y, z)
      // The left side is 2x - 3y + z, compared with 1 under each comparator over domains with
      // holes.
      val lhs = Add(Mul(Num(2), x), Mul(Num(-3), y), z)
      val expected = TestUtil.bruteForce(xs)(m => Comparison.holds(2 * m(x) - 3 * m(y) + m(z), cmp, 1))
      assertEquals(cmp.toString, expected, TestUtil.solutions(TestUtil.csp(xs, Comparison(lhs, Num(1), cmp)), xs))
    }
  }

  @Test def extensionTablesUnderEveryExtOption(): Unit = {
    // Under StaredTuple this value matches any value; the last table has no such flag.
    val star = Int.MaxValue - 1
    for (ext <- Seq(None, Some("clause"), Some("support"), Some("h01"), Some("h02"), Some("h03"), Some("bothExt"))) try {
      fun.scop.launcher.opParams.extEncoding = ext
      val xs = (0 until 3).map(i => Var(s"x$i", IntDomain(0, 3)))
      val sup = Seq(Seq(0, star, 1), Seq(1, 2, star), Seq(2, 3, 0), Seq(1, 1, 1))
      val expected = TestUtil.bruteForce(xs) { m =>
        val t = xs.map(m)
        // (0,2,1) matches the first support tuple and avoids every conflict.
        sup.exists(r => r.indices.forall(i => r(i) == star || r(i) == t(i))) && t(0) != t(2) && t(2) != 3
      }
      val csp = TestUtil.csp(xs, ExtensionSupport(xs.toArray, sup.map(_.toArray).toArray, Set(StaredTuple)),
        ExtensionConflict(Array(xs(0), xs(2)), Array(Array(1, 1), Array(0, 0), Array(star, 3)), Set(StaredTuple)),
        ExtensionConflict(Array(xs(0), xs(2)), Array(Array(2, 2), Array(3, 3)), Set()))
      assertEquals(ext.toString, expected, TestUtil.solutions(csp, xs))
    } finally fun.scop.launcher.opParams.extEncoding = None
  }

  @Test def variableTimesVariableAndAConditionAsTerm(): Unit = {
    val tr = new TranslatorOrd
    val x = Var("x", IntDomain(-1, 2))
    val y = Var("y", IntDomain(Seq(0, 3)))
    // x * y needs an auxiliary variable with the products of x in -1..2 and y in {0,3}, i.e.
    // {-3,0,3,6}; the Le term becomes a Boolean one, and 2x stays a coefficient 2 on x.
    val s = tr.transTerm(Add(Mul(x, y), Le(x, Num(0)), Mul(Num(2), x)))
    assertEquals(Map(x -> 2), s.axs.filter(_._1 == x))
    val aux = s.axs.keys.filter(_.aux).toSeq
    assertEquals(2, aux.size)
    assertEquals(Set(IntDomain(Seq(-3, 0, 3, 6)), BoolDomain: IntDomain), aux.map(_.getDom).toSet)
  }
}
