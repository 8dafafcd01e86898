/*
 * Checks the parsers: XCSP3Parser on an instance with arrays, a group and a clause, including
 * which variables it creates and the names of the constraint classes; SugarParser on one line of
 * each kind; and the XCSP3toSugarCSP program, which reads instance paths from a fixed list file
 * and prints each path with its constraint names.
 */
package fun.scop.parser

import fun.scop.TestUtil
import fun.scop.csp._
import org.junit.Assert._
import org.junit.{Assume, Test}

import java.io.File

class ParserTest {
  val instance: File = TestUtil.xcsp(
    """<array id="x" size="[3]"> 1..3 </array> <array id="y" size="[2][3]"> 0 2 5 </array> <var id="b"> 0..1 </var>""",
    """<intension> lt(x[0], add(y[1][2], 1)) </intension>
      |<extension> <list> x[0] y[1][2] </list> <supports> (1,*)(2,5) </supports> </extension>
      |<allDifferent> x[] </allDifferent>
      |<sum> <list> x[0] x[1] </list> <coeffs> 2 3 </coeffs> <condition> (le, y[0][0]) </condition> </sum>
      |<element> <list> x[] </list> <index> y[0][1] </index> <value> 2 </value> </element>
      |<group> <extension> <list> %0 %1 </list> <conflicts> (1,1) </conflicts> </extension> <args> x[1] x[2] </args> <args> x[0] x[2] </args> </group>
      |<clause> <list> b not(b) </list> </clause>""".stripMargin)

  @Test def xcsp3ParserBuildsNamedVariablesAndConstraints(): Unit = {
    val csp = new XCSP3Parser().parse(instance)
    // the parser library builds the variables that constraints use
    assertEquals(Seq("x[0]", "x[1]", "x[2]", "y[0][0]", "y[0][1]", "y[1][2]", "b"), csp.vars.map(_.toString))
    assertEquals(Seq("1", "2"), csp.vars(5).indices)
    assertEquals(IntDomain(Seq(0, 2, 5)), csp.vars(5).getDom)
    val cs = csp.ctrs.map(_.toString)
    assertTrue(cs.toString, cs.contains("Lt(x[0],Add(y[1][2],1))"))
    assertTrue(cs.contains("AllDifferent(x[0],x[1],x[2])"))
    assertTrue(cs.contains("WeightedSum((x[0],x[1]),(2,3),<=,y[0][0],)"))
    assertTrue(cs.contains("Element((x[0],x[1],x[2]) 2 0)"))
    val ext = csp.ctrs.collect { case e: ExtCtr => e }
    // The support (1,*) sets the star flag on the first extension.
    assertEquals(Set(StaredTuple), ext.head.flags)
    // The group expands into two conflict constraints that share group id 1; the plain extension
    // has none.
    assertEquals(Seq(None, Some("1"), Some("1")), ext.map(_.groupId))
    assertEquals(Seq("conflict", "conflict"), ext.tail.map(_.ExtType))
    assertTrue(cs.last.startsWith("Clause(BoolVar(b),Not(BoolVar(b)))"))
    assertEquals(Set("Add", "AllDifferent", "BoolVar", "Clause", "Element", "ExtensionConflict", "ExtensionSupport", "Lt", "Not", "Num", "Var", "WeightedSum"),
      csp.getAllCtrNames())
    // a notin interval is not implemented, and not read as in
    val notin = TestUtil.xcsp("""<var id="z"> 0 1 </var>""", "<sum> <list> z z </list> <condition> (notin, 4..5) </condition> </sum>")
    assertThrows(classOf[fun.scop.ScopException], () => new XCSP3Parser().parse(notin))
  }

  @Test def sugarParserReadsEveryKindOfLine(): Unit = {
    val f = TestUtil.file(
      """; comment
        |(domain d 1 3)
        |(domain e ((0 2) 5))
        |(int x d)
        |(int y 0 5)
        |(int w (1 3 5))
        |(int u e)
        |(bool p)
        |(relation r 2 (supports (1 2) (2 3)))
        |(predicate (lesser a b) (< a b))
        |(r x y)
        |(lesser x w)
        |(eq 1
        |(alldifferent (x y w))
        |(lex_less (x y) (w u))
        |(weightedsum ((1 x) (2 y)) le 7)
        |(element y (3 5 7) w)
        |(or p (= x 1))""".stripMargin, ".csp")
    val csp = new SugarParser().parse(f)
    // Domain e joins the interval 0..2 with 5, and a bool becomes a 0..1 variable.
    assertEquals(Seq("x:1..3", "y:0..5", "w:{1,3,5}", "u:{0,1,2,5}", "p:0..1"), csp.vars.map(v => s"$v:${v.getDom}"))
    // Eight constraint lines give seven constraints: the unbalanced (eq 1 line adds none, and the
    // predicate lesser is expanded into Lt.
    assertEquals(Seq("ExtensionSupport((x,y),2 tuples)", "Lt(x,w)", "AllDifferent(x,y,w)", "Lex(List(List(x, y), List(w, u)),<)",
      "WeightedSum((x,y),(1,2),<=,7,)", "Element((3,5,7) w 1)", "Or(BoolVar(p),Eq(x,1))"), csp.ctrs.map(_.toString))
  }

  @Test def xcsp3toSugarCSPListsTheNamesOfEachInstance(): Unit = {
    val list = new File("/Users/someone/02_prog/benchmark/list-xcsp3-csp-test.txt")
    // The test writes to a fixed absolute path, so it is skipped when a file is already there
    // rather than overwriting it.
    Assume.assumeFalse("a list file of someone's own is there", list.exists)
    // The missing ancestors, deepest first, which mkdirs creates; deleting them in this order
    // empties each parent before its own delete, since File.delete removes only empty directories.
    val created = Iterator.iterate(list.getParentFile)(_.getParentFile).takeWhile(d => d != null && !d.exists).toSeq
    list.getParentFile.mkdirs()
    try {
      val w = new java.io.PrintWriter(list)
      // A line starting with ';' is skipped by the program, so only the instance path is
      // processed.
      w.println("; skipped")
      w.println(instance.getPath)
      w.close()
      val out = TestUtil.run("fun.scop.parser.XCSP3toSugarCSP").linesIterator.toSeq
      // The output is the path, then the instance's constraint names joined by commas.
      assertEquals(Seq(instance.getPath, "Add,AllDifferent,BoolVar,Clause,Element,ExtensionConflict,ExtensionSupport,Lt,Not,Num,Var,WeightedSum"), out)
    } finally {
      list.delete()
      created.foreach(_.delete())
    }
  }
}
