/*
 * Checks the log encoding by comparing every solution it finds with brute force over small, partly
 * negative and sparse domains, and checks the launchers: which encoding -both picks and a full
 * -log solve. same builds a one-constraint CSP, enumerates its models through TestUtil.solutions
 * with LogEncode, blocking each on codes, and compares the value tuples with TestUtil.bruteForce.
 */
package fun.scop.encode

import fun.scop.TestUtil
import fun.scop.csp._
import org.junit.Assert._
import org.junit.Test

class LogEncodeTest {
  /**
   * The SAT variables behind the Boolean terms of x's pseudo-Boolean sum; TestUtil.solutions
   * negates their model values to block each solution it has found.
   */
  private def codes(x: Var): Seq[Int] = LogEncode.intVar2pbSum(x).axs.map(p => LogEncode.var2dimacs(p._2.boolVar.v))

  /** The log encoding finds exactly the solutions brute force finds. */
  private def same(vars: Seq[Var], ctr: Ctr)(ok: Map[Var, Int] => Boolean): Unit = {
    val expected = TestUtil.bruteForce(vars)(ok)
    assertEquals(ctr.toString, expected, TestUtil.solutions(TestUtil.csp(vars, ctr), vars, LogEncode, codes))
  }

  /**
   * x spans negative values and z has gaps; the three domains give at most 6·6·4 = 144 tuples.
   */
  private def xyz() = (Var("x", IntDomain(-2, 3)), Var("y", IntDomain(0, 5)), Var("z", IntDomain(Seq(-3, 1, 2, 6))))

  @Test def comparators(): Unit = {
    // Cases that ignore a variable still enumerate it, so both sides count every one of its
    // values. The second case has no solution by parity, 2x being even and 2y + 1 odd, so both
    // sets are empty.
    val cases: Seq[(Var, Var, Var) => (Ctr, Map[Var, Int] => Boolean)] = Seq(
      (x, y, z) => (Eq(Add(Mul(Num(2), x), y), Add(z, Num(1))), m => 2 * m(x) + m(y) == m(z) + 1),
      (x, y, _) => (Eq(Mul(Num(2), x), Add(Mul(Num(2), y), Num(1))), m => 2 * m(x) == 2 * m(y) + 1),
      (x, y, z) => (Ne(Sub(Mul(Num(3), x), y), z), m => 3 * m(x) - m(y) != m(z)),
      (x, y, _) => (Ne(Mul(Num(-2), x), y), m => -2 * m(x) != m(y)),
      (x, y, z) => (Le(Sub(Mul(Num(2), x), Mul(Num(3), y)), Sub(z, Num(7))), m => 2 * m(x) - 3 * m(y) <= m(z) - 7),
      (x, y, z) => (Lt(Add(x, y), Mul(Num(2), z)), m => m(x) + m(y) < 2 * m(z)),
      (x, y, z) => (Ge(Mul(Num(-2), x), Sub(y, Mul(Num(3), z))), m => -2 * m(x) >= m(y) - 3 * m(z)),
      (x, y, _) => (Gt(Add(x, Mul(Num(5), y)), Num(13)), m => m(x) + 5 * m(y) > 13),
      (x, _, z) => (Or(Eq(x, z), Lt(Mul(Num(3), z), x)), m => m(x) == m(z) || 3 * m(z) < m(x)))
    for (c <- cases) {
      val (x, y, z) = xyz()
      val (ctr, ok) = c(x, y, z)
      same(Seq(x, y, z), ctr)(ok)
    }
  }

  @Test def negativeAndSparseDomains(): Unit = {
    def xs() = (Var("x", IntDomain(Seq(-7, -3, 0, 5))), Var("y", IntDomain(Seq(-9, -8, 4))), Var("u", IntDomain(Seq(10, 12, 13, 17))))
    val (x, y, u) = xs()
    // Always true over these domains, so all 4·3·4 = 48 tuples must come back.
    same(Seq(x, y, u), Le(x, Num(100)))(_ => true)
    val (x2, y2, u2) = xs()
    same(Seq(x2, y2, u2), Ne(Add(x2, y2), Sub(u2, Num(14))))(m => m(x2) + m(y2) != m(u2) - 14)
    val (x3, y3, _) = xs()
    val w = Var("w", IntDomain(Seq(-4)))
    same(Seq(x3, y3, w), Ge(Mul(Num(2), x3), Add(y3, w)))(m => 2 * m(x3) >= m(y3) + m(w))
  }

  private def xml(x: String, y: String, ctr: String) =
    TestUtil.xcsp(s"""<var id="x"> $x </var><var id="y"> $y </var>""", s"<intension> $ctr </intension>")

  /** The encoding `-both` selects, read from the encoder's output, and the solver's banner. */
  private def both(f: java.io.File): (String, String) = {
    val (enc, sol) = TestUtil.encodeAndSolve(f, "-both")
    val lines = enc.linesIterator.toSeq
    // The choice is the last word of the line after the one ending in Both Encoding selects:. The
    // banner is cut at '+', so scop log+... gives scop log, and with no banner the whole output is
    // returned so a failing assert shows it.
    val chosen = lines(lines.indexWhere(_.endsWith("Both Encoding selects:")) + 1).split(' ').last
    (chosen, sol.linesIterator.find(_.startsWith("scop ")).getOrElse(enc + sol).split('+').head)
  }

  @Test def bothChoice(): Unit = {
    val large = TestUtil.xcsp("""<array id="x" size="[3]"> 0..999 </array>""",
      "<sum><list> x[] </list><condition> (eq, 1500) </condition></sum>")
    assertEquals(("Log", "scop log"), both(large))
    assertEquals(("Log", "scop log"), both(xml("0..3", "0..3", "lt(x,y)")))
    // The same disjunction expects Log with x in 0..9999 and Order with x in 0..9, only x's domain
    // differing.
    assertEquals(("Log", "scop log"), both(xml("0..9999", "0..2", "or(eq(x,3),lt(x,y))")))
    assertEquals(("Order", "scop order"), both(xml("0..9", "0..2", "or(eq(x,3),lt(x,y))")))
  }

  @Test def launchersSolveWithLog(): Unit = {
    val f = TestUtil.xcsp(
      """<var id="x"> -7 -3 0 5 9 </var><var id="y"> -4..6 </var><var id="z"> 1..60 </var>
        |<array id="w" size="[3]"> 0..4 </array><var id="i"> 0..2 </var><var id="e"> 0..4 </var>
        |<var id="p"> -2 1 3 </var><var id="q"> 0..3 </var>""".stripMargin,
      """<intension> eq(z, add(mul(x,y), 30)) </intension><intension> eq(div(z,7), mod(add(y,10),4)) </intension>
        |<intension> ge(abs(x), max(y, 2)) </intension><intension> le(min(x,y), -1) </intension>
        |<intension> ne(sub(x,y), 2) </intension>
        |<sum><list> w[] </list><coeffs> 1 2 -1 </coeffs><condition> (eq, 5) </condition></sum>
        |<allDifferent> w[] </allDifferent><element><list> w[] </list><index> i </index><value> e </value></element>
        |<extension><list> p q </list><supports> (-2,3)(1,0)(3,2)(3,1) </supports></extension>
        |<intension> gt(add(p,q), e) </intension>""".stripMargin)
    // -log asks for the log encoding; the banner confirms it, and each assert below recomputes one
    // constraint in Scala from the printed values.
    val (enc, sol) = TestUtil.encodeAndSolve(f, "-log")
    assertTrue(enc + sol, sol.contains("scop log+") && sol.contains("s SATISFIABLE"))
    val v = TestUtil.values(sol)
    val (x, y, z, w) = (v("x"), v("y"), v("z"), Seq(v("w[0]"), v("w[1]"), v("w[2]")))
    assertTrue(sol, Seq(-7, -3, 0, 5, 9).contains(x) && -4 <= y && y <= 6 && 1 <= z && z <= 60)
    assertTrue(sol, z == x * y + 30 && z / 7 == (y + 10) % 4 && math.abs(x) >= math.max(y, 2))
    assertTrue(sol, math.min(x, y) <= -1 && x - y != 2 && w(0) + 2 * w(1) - w(2) == 5 && w.distinct.size == 3)
    // The element index counts from 0, matching w(v("i")).
    assertTrue(sol, w.forall(a => 0 <= a && a <= 4) && w(v("i")) == v("e") && v("p") + v("q") > v("e"))
    assertTrue(sol, Set((-2, 3), (1, 0), (3, 2), (3, 1)).contains((v("p"), v("q"))))
  }
}
