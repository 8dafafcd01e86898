/*
 * Runs XCSP18Encode and XCSP18Solve as separate JVMs on one instance holding sums, allDifferent,
 * element, extension, circuit, binPacking, knapsack and precedence constraints, and checks the
 * printed solution by recomputing each constraint. check is shared by the default run, an
 * option-heavy run and a -cnf run; the last test covers unsatisfiability found by propagation or
 * by the solver, an unknown result and the usage text.
 */
package fun.scop.launcher

import fun.scop.TestUtil
import fun.scop.TestUtil._
import org.junit.Assert._
import org.junit.Test

import java.io.File

class LaunchersTest {
  val globals: File = xcsp(
    """<array id="x" size="[4]"> 0..3 </array> <array id="y" size="[3]"> 0..4 </array> <array id="k" size="[2]"> 1..2 </array>
      |<array id="s" size="[4]"> 0..3 </array> <array id="b" size="[3]"> 0..1 </array> <array id="p" size="[4]"> 0..2 </array>""".stripMargin,
    """<sum> <list> y[] </list> <coeffs> 1 2 3 </coeffs> <condition> (in, 5..7) </condition> </sum>
      |<sum> <list> y[0] y[1] </list> <coeffs> k[0] k[1] </coeffs> <condition> (eq, y[2]) </condition> </sum>
      |<allDifferent> <list> y[] </list> <except> 0 </except> </allDifferent>
      |<allDifferent> x[1] x[2] x[3] </allDifferent>
      |<element> <list> y[] </list> <index> k[0] </index> <value> 2 </value> </element>
      |<extension> <list> y[0] x[3] </list> <conflicts> (0,*)(1,1) </conflicts> </extension>
      |<extension> <list> x[0] x[1] x[2] </list> <supports> (0,*,1)(1,2,*)(2,3,0)(3,0,2) </supports> </extension>
      |<intension> eq(x[0], mod(add(y[2], s[1]), 4)) </intension>
      |<circuit> s[] </circuit>
      |<binPacking> <list> p[] </list> <sizes> 2 3 1 2 </sizes> <condition> (le, 4) </condition> </binPacking>
      |<knapsack> <list> b[] </list> <weights> 2 3 4 </weights> <condition> (le, 6) </condition> <profits> 3 4 5 </profits> <condition> (ge, 7) </condition> </knapsack>
      |<precedence> <list> x[] </list> <values> 1 0 </values> </precedence>""".stripMargin)

  def check(out: String): Unit = {
    assertTrue(out, out.linesIterator.contains("s SATISFIABLE"))
    val v = values(out)
    // Values of n[0..3] in index order, skipping names absent from the output, so k gives two
    // values and y and b three.
    def a(n: String) = (0 until 4).map(i => s"$n[$i]").filter(v.contains).map(v)
    val (x, y, k, s, b, p) = (a("x"), a("y"), a("k"), a("s"), a("b"), a("p"))
    assertTrue(Seq(5, 6, 7).contains(y(0) + 2 * y(1) + 3 * y(2)))
    assertEquals(y(2), y(0) * k(0) + y(1) * k(1))
    // allDifferent with except 0: the nonzero values are pairwise distinct.
    assertEquals(y.filter(_ != 0).distinct, y.filter(_ != 0))
    assertEquals(3, x.tail.distinct.size)
    // The element index counts from 0 and k[0] is 1 or 2, so y[1] or y[2] must be 2.
    assertEquals(2, y(k(0)))
    // (0,*) forbids y[0] = 0 whatever x[3] is.
    assertTrue(y(0) != 0 && (y(0), x(3)) != (1, 1))
    val t = (x(0), x(1), x(2))
    assertTrue(t._1 == 0 && t._3 == 1 || t._1 == 1 && t._2 == 2 || t == ((2, 3, 0)) || t == ((3, 0, 2)))
    assertEquals(x(0), (y(2) + s(1)) % 4)
    // Length of the cycle through the first index not mapped to itself: s = (1,2,0,3) walks 0, 1,
    // 2 and back to 0, giving 3, equal to the three non-fixed indices, so they all lie on one
    // cycle.
    val cycle = Iterator.iterate(s.indices.find(i => s(i) != i).get)(s).drop(1).takeWhile(i => i != s.indices.find(j => s(j) != j).get).size + 1
    assertEquals(s.count(i => s(i) != i), cycle)
    assertTrue((0 to 2).forall(bin => p.indices.filter(p(_) == bin).map(Seq(2, 3, 1, 2)).sum <= 4))
    assertTrue(2 * b(0) + 3 * b(1) + 4 * b(2) <= 6 && 3 * b(0) + 4 * b(1) + 5 * b(2) >= 7)
    // precedence 1 0: a 0 may appear only after an earlier 1.
    assertTrue(!x.contains(0) || x.contains(1) && x.indexOf(1) < x.indexOf(0))
  }

  @Test def encodeThenSolve(): Unit = {
    val (enc, sol) = encodeAndSolve(globals)
    assertTrue(enc, enc.contains("scop order+"))
    check(sol)
  }

  @Test def optionsOfTheEncoder(): Unit = {
    val dir = java.nio.file.Files.createTempDirectory("scop").toFile
    val jar = new File(classOf[org.sat4j.BasicLauncher[_]].getProtectionDomain.getCodeSource.getLocation.toURI).getPath
    val ser = new File(dir, "s.ser").getPath
    // The -solverOption words are joined by ':' and become spaces in the launch command checked
    // below.
    val enc = run("fun.scop.launcher.XCSP18Encode", "-preprop", "queue", "-cspshow", "-v", "3", "-tmp", dir.getPath, "-keep",
      "-solver", "java", "-solverOption", s"-cp:$jar:org.sat4j.BasicLauncher", "-serialFile", ser, globals.getPath)
    assertTrue(enc, enc.contains("values, ") && enc.contains("_aux1 in "))
    assertTrue(enc.contains(s"Launch Command will be: java -cp $jar org.sat4j.BasicLauncher"))
    check(run("fun.scop.launcher.XCSP18Solve", ser))
    // -keep leaves exactly one CNF file in the -tmp directory.
    assertEquals(1, dir.list.count(_.endsWith(".cnf")))
    val cnf = new File(dir, "my.cnf")
    val (_, sol) = encodeAndSolve(globals, "-cnf", cnf.getPath)
    check(sol)
    assertFalse(cnf.exists)
  }

  @Test def unsatisfiableUnknownAndUsage(): Unit = {
    // y > 0 needs x > 4, which lies beyond 0..3; the encoder reports UNSATISFIABLE itself, so
    // encodeAndSolve skips the solver.
    val byPropagation = xcsp("""<var id="x"> 0..3 </var> <var id="y"> 0..3 </var>""", "<intension> gt(x, add(y,3)) </intension> <intension> gt(y,0) </intension>")
    assertTrue(encodeAndSolve(byPropagation)._1.linesIterator.contains("s UNSATISFIABLE"))
    // Three 0/1 variables that are pairwise different; the encoder does not settle this, and the
    // solver reports it.
    val bySolver = xcsp("""<array id="x" size="[3]"> 0..1 </array>""", "<intension> ne(x[0],x[1]) </intension> <intension> ne(x[1],x[2]) </intension> <intension> ne(x[0],x[2]) </intension>")
    val (enc, sol) = encodeAndSolve(bySolver)
    assertFalse(enc.contains("s UNSAT"))
    assertTrue(sol, sol.linesIterator.contains("s UNSATISFIABLE"))
    val ser = File.createTempFile("scop", ".ser").getPath
    // true as the solver command prints nothing, and the solve step then answers UNKNOWN.
    run("fun.scop.launcher.XCSP18Encode", "-solver", "true", "-serialFile", ser, globals.getPath)
    assertTrue(run("fun.scop.launcher.XCSP18Solve", ser).linesIterator.contains("s UNKNOWN"))
    assertTrue(run("fun.scop.launcher.XCSP18Encode").contains("Usage: "))
  }
}
