/*
 * Exercises the in-process side of the library: Sugar text parsed by SugarParser and solved by
 * Example.solve under a fresh coreScop, the lang DSL recording a problem, the Sat4j and
 * listenedSat4j clause solvers, and the clause trace of listenedSat4j. Results are read back from
 * printed text, either captured with Console.withOut or taken from a child JVM through
 * TestUtil.run.
 */
package fun.scop.core

import fun.scop.TestUtil
import fun.scop.csp.{IntDomain, Var}
import fun.scop.encode.OrderEncode
import fun.scop.parser.SugarParser
import fun.scop.sat.{Sat4j, SatSolver, listenedSat4j}
import org.junit.Assert._
import org.junit.Test

import java.io.ByteArrayOutputStream

class LibraryCallsTest {
  /** The values Example.solve prints for a SugarParser text, with a fresh encoder and solver. */
  def solve(text: String): String = {
    // Assigned inside the block handed to lang.using and read after that call returns.
    var out = ""
    lang.using(new coreScop()) { out = Example.solve(new SugarParser().parse(TestUtil.file(text, ".csp"))) }
    out
  }

  /**
   * n-queens in Sugar syntax: q0 to q(n-1) in 1..n, |qi - qj| != j - i for each pair i < j, and
   * all columns different; for n = 3 this has no solution.
   */
  def queens(n: Int): String = (0 until n).map(i => s"(int q$i 1 $n)\n").mkString +
    (0 until n).combinations(2).map { case Seq(i, j) => s"(!= (abs (- q$i q$j)) ${j - i})\n" }.mkString +
    (0 until n).map("q" + _).mkString("(alldifferent (", " ", "))\n")

  @Test def sugarFileSolvedInProcess(): Unit = {
    val out = solve(
      """(domain d 1 3)
        |(int x d)
        |(int y d)
        |(int z 1 3)
        |(int w 0 20)
        |(int i 1 3)
        |(int e 0 9)
        |(bool p)
        |(bool q)
        |(relation r 2 (supports (1 2) (2 3) (3 1)))
        |(predicate (lt2 a b) (< a b))
        |(r x y)
        |(lt2 x z)
        |(alldifferent (x y z))
        |(weightedsum ((1 x) (2 y) (3 z)) eq w)
        |(element i (x y z) e)
        |(or p q)
        |(imp p (= x 2))
        |(> e 1)
        |(int u 0 1)
        |(int s 0 1)
        |(int t 0 9)
        |(cumulative ((s 2 nil 1) (nil 3 t 1)) 1)
        |""".stripMargin)
    val v = out.linesIterator.map(_.split(" = ")).map(a => a(0) -> a(1).toInt).toMap
    assertEquals(out, Set("x", "y", "z", "w", "i", "e", "p", "q", "u", "s", "t"), v.keySet)
    // r allows (1,2), (2,3) and (3,1) for (x, y), and only (1,2) leaves a z with x < z distinct
    // from both, so z = 3 and w = 1 + 2·2 + 3·3 = 14.
    assertEquals(out, (1, 2, 3), (v("x"), v("y"), v("z")))
    assertEquals(out, 14, v("w"))
    // With the list at 1, 2, 3 the element at each 1-based position equals that position, so e =
    // i.
    assertEquals(out, v("i"), v("e"))
    // x = 1 makes p false through the implication, so the or needs q.
    assertTrue(out, v("e") > 1 && v("p") == 0 && v("q") == 1)
    // a nil field of a task follows from the others
    assertTrue(out, v("t") - 3 >= v("s") + 2 || v("t") <= v("s"))
    // Three different values are needed from a domain of two.
    assertEquals("UNSATISFIABLE", solve("(int x 1 2)\n(int y 1 2)\n(int z 1 2)\n(alldifferent (x y z))\n"))
    assertEquals("UNSATISFIABLE", solve(queens(3)))
  }

  @Test def dslRecordsProblem(): Unit = {
    val shown = new ByteArrayOutputStream
    lang.using() {
      lang.defV(Symbol("x"), 1, 3)
      lang.defC(Symbol("x") < Symbol("y"))
      lang.target(Symbol("x") === 3)
      assertEquals(Seq(Var("x", IntDomain(1, 3))), lang.core.variables)
      assertEquals(IntDomain(1, 3), lang.core.variables.head.getDom)
      Console.withOut(shown)(lang.core.show)
    }
    assertEquals("x\nLt(x,y)\n\n\nEq(x,3)\n", shown.toString.replace("\r", ""))
    // Variables recorded inside lang.using are gone once it returns.
    assertTrue(lang.core.variables.isEmpty)
  }

  @Test def sat4jSolvesClauses(): Unit = {
    for (sat <- Seq[() => SatSolver](() => Sat4j(), () => listenedSat4j())) {
      val s = sat()
      s.addClause(Seq(1, 2)); s.addClause(Seq(-1))
      assertEquals(Some(true), s.solve)
      // Clause (-1) together with (1 2) forces 2; variable 3 occurs in no clause and reads as
      // false.
      assertEquals(Seq(-1, 2, -3), Seq(1, 2, 3).map(s.model))
      val u = sat()
      for (a <- Seq(1, -1); b <- Seq(2, -2)) u.addClause(Seq(a, b))
      assertEquals(Some(false), u.solve)
    }
    val c = Sat4j(); c.addClause(Seq(1)); c.addClause(Seq(-1))
    assertEquals(Some(false), c.solve)
  }

  @Test def listenedSat4jNamesLearntLiterals(): Unit = {
    val out = TestUtil.run("fun.scop.core.Example", "-trace", TestUtil.file(queens(6), ".csp").getPath)
    assertTrue(out, out.linesIterator.exists(_.split(" ").exists(_.matches("-?q\\d<=\\d"))))
    assertEquals(out, 6, out.linesIterator.count(_.matches("q\\d = [1-6]")))
    // the learnt clauses and units hold in the model; v is named x<=v-1, and every v = 3k is forced
    OrderEncode.var2dimacs = Map(Var("x", IntDomain(0, 40)) -> 1)
    val s = listenedSat4j()
    // For each v = 3k the four clauses with every sign pattern on v-1 and v-2 resolve to the unit
    // v, which is the literal x<=v-1.
    for (v <- 3 to 39 by 3; a <- Seq(1, -1); b <- Seq(1, -1)) s.addClause(Seq(v, a * (v - 1), b * (v - 2)))
    val learnt = new ByteArrayOutputStream
    assertEquals(Some(true), Console.withOut(learnt)(s.solve))
    val lines = learnt.toString.linesIterator.filter(_ != "INIT").map(_.stripPrefix("UNIT ").split(" ")).toSeq
    for (c <- lines) assertTrue(c.mkString(" "), c.exists { n =>
      // A literal printed as x<=n or -x<=n stands for code n + 1, and its sign must agree with the
      // model.
      val v = n.dropWhile(_ != '=').tail.toInt + 1
      s.model(v) == (if (n.startsWith("-")) -v else v)
    })
    val units = lines.filter(_.length == 1).map(_.head)
    // Example: the unit x<=2 stands for code 3, so (2 + 1) % 3 == 0.
    assertTrue(learnt.toString, units.nonEmpty && units.forall(n => n.startsWith("x<=") && (n.drop(3).toInt + 1) % 3 == 0))
  }
}
