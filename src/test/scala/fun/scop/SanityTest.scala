package fun.scop

import fun.scop.csp._
import org.junit.Assert._
import org.junit.Test

class SanityTest {
  @Test def orderEncodingEnumeratesSolutions(): Unit = {
    val x = Var("x", IntDomain(0, 3)); val y = Var("y", IntDomain(Seq(-1, 2, 5)))
    val expected = TestUtil.bruteForce(Seq(x, y))(m => m(x) + m(y) <= 4 && m(x) != m(y))
    assertEquals(expected, TestUtil.solutions(TestUtil.csp(Seq(x, y), Le(Add(x, y), Num(4)), Ne(x, y)), Seq(x, y)))
  }

  @Test def launchersSolve(): Unit = {
    val (enc, sol) = TestUtil.encodeAndSolve(TestUtil.xcsp("""<array id="x" size="[3]"> 1..3 </array>""", "<allDifferent> x[] </allDifferent><intension> lt(x[0],x[1]) </intension>"))
    assertTrue(enc + sol, sol.contains("s SATISFIABLE"))
    val v = TestUtil.values(sol)
    assertTrue(v("x[0]") < v("x[1]"))
  }
}
