/*
 * Checks that each global constraint, once translated, has exactly the solutions its meaning
 * allows. Each test builds a few variables and a plain Scala predicate that restates the
 * constraint. The tuples that predicate accepts are found by brute force, and that set must equal
 * what TestUtil.solutions reports for a CSP holding only the constraint. Helpers such as
 * cumulative, accepts, loads and circuit restate the harder meanings. Tests that set the shared
 * opParams.extEncoding reset it to None in a finally block.
 */
package fun.scop.translator

import fun.scop.TestUtil
import fun.scop.csp._
import fun.scop.launcher.opParams
import org.junit.Assert._
import org.junit.Test

/** Each decomposition has the solutions of the constraint's meaning, found by brute force. */
class GlobalDecompositionTest {
  private def d(lb: Int, ub: Int): IntDomain = IntDomain(lb, ub)

  /** Fresh x0, x1, ... over doms: the solutions of ctr are the assignments ok accepts. */
  private def check(doms: IntDomain*)(ctr: Seq[Var] => Ctr)(ok: Seq[Int] => Boolean): Unit = {
    // Variables are named by position, so x0 has doms(0); the ctr and ok closures must index the
    // same order.
    val xs = doms.indices.map(i => Var(s"x$i", doms(i)))
    val c = ctr(xs)
    val expected = TestUtil.bruteForce(xs)(m => ok(xs.map(m)))
    // Guards against a vacuous pass: if ok accepted nothing, a translation with no solutions would
    // match as well.
    assertTrue(c.toString, expected.nonEmpty)
    // Whole solution sets are compared, so a missing solution and an extra one both fail, labelled
    // by the constraint's toString.
    assertEquals(c.toString, expected, TestUtil.solutions(TestUtil.csp(xs, c), xs))
  }

  private def holds(a: Int, cmp: Comparator, b: Int): Boolean = Comparison.holds(a, cmp, b)

  @Test def count(): Unit = {
    // Counts how many of x0..x2 take 1 or 3; for (1,3,0) the count is 2, so x3 must be 2.
    check(d(0, 3), d(0, 3), d(0, 3), d(0, 3))(x => Count(x.take(3), Seq(Num(1), Num(3)), EqCmp, x(3)))(
      v => v.take(3).count(a => a == 1 || a == 3) == v(3))
    // The value is the variable x3 and one item is the expression x0 + 1: at most one of x0+1, x1,
    // x2 may equal x3.
    check(d(0, 2), d(0, 2), d(0, 2), d(0, 3))(x => Count(Seq(x(0) + 1, x(1), x(2)), Seq(x(3)), LeCmp, Num(1)))(
      v => Seq(v(0) + 1, v(1), v(2)).count(_ == v(3)) <= 1)
  }

  @Test def cardinality(): Unit = {
    // The last two lists act as lower and upper occurrence bounds, so equal lists pin each count;
    // closed = true also forbids values outside 1 and 2.
    check(d(0, 2), d(0, 2), d(0, 2), d(0, 3))(x => Cardinality(x.take(3), closed = true, Seq(Num(1), Num(2)), Seq(x(3), Num(1)), Seq(x(3), Num(1))))(
      v => v.take(3).count(_ == 1) == v(3) && v.take(3).count(_ == 2) == 1 && v.take(3).forall(a => a == 1 || a == 2))
    // Open form: the value x3 itself must occur between 1 and 2 times among x0..x2.
    check(d(0, 2), d(0, 2), d(0, 2), d(0, 2))(x => Cardinality(x.take(3), closed = false, Seq(x(3)), Seq(Num(1)), Seq(Num(2))))(
      v => (1 to 2).contains(v.take(3).count(_ == v(3))))
  }

  @Test def nValues(): Unit = {
    check(d(0, 3), d(0, 3), d(0, 3), d(0, 3))(x => NValues(x.take(3), EqCmp, x(3)))(v => v.take(3).distinct.size == v(3))
    // Seq(0) lists values left out of the count: (0,1,2) has two distinct non-zero values, so it
    // is accepted.
    check(d(0, 3), d(0, 3), d(0, 3))(x => NValues(x, GeCmp, Num(2), Seq(0)))(v => v.filter(_ != 0).distinct.size >= 2)
  }

  @Test def allEqual(): Unit = {
    check(d(0, 3), d(0, 3), d(0, 3))(x => AllEqual(x))(v => v.distinct.size == 1)
    // Items may be expressions: x2 = 2 forces x0 = 4 and then x1 = 3.
    check(d(0, 4), d(0, 4), d(0, 4))(x => AllEqual(Seq(x(0), x(1) + 1, x(2) * 2)))(v => v(0) == v(1) + 1 && v(0) == v(2) * 2)
  }

  @Test def ordered(): Unit = {
    check(d(0, 3), d(0, 3), d(0, 3))(x => OrderedCtr(x, LtCmp))(v => v(0) < v(1) && v(1) < v(2))
    // Each gap is added to the earlier item: x0 + 1 >= x1 and x1 - 1 >= x2.
    check(d(0, 3), d(0, 3), d(0, 3))(x => OrderedCtr(x, GeCmp, Seq(Num(1), Num(-1))))(v => v(0) + 1 >= v(1) && v(1) - 1 >= v(2))
    check(d(0, 3), d(0, 3), d(0, 3), d(0, 2))(x => OrderedCtr(x.take(3), LeCmp, Seq(x(3), x(3))))(v => v(0) + v(3) <= v(1) && v(1) + v(3) <= v(2))
  }

  /**
   * Gives the sign of the first differing pair, or 0 if none differs; zip stops at the shorter
   * list, so a longer list's tail is ignored.
   */
  private def lexCmp(a: Seq[Int], b: Seq[Int]): Int = a.zip(b).map { case (p, q) => p compare q }.find(_ != 0).getOrElse(0)

  @Test def lex(): Unit = {
    check(d(0, 2), d(0, 2), d(0, 2), d(0, 2))(x => Lex(Seq(x.take(2), x.drop(2)), LtCmp))(v => lexCmp(v.take(2), v.drop(2)) < 0)
    // Three overlapping lists, each compared only with the next; x.slice(1, 3) is (x1, x2).
    check(d(0, 1), d(0, 2), d(0, 2), d(0, 1))(x => Lex(Seq(x.take(2), x.slice(1, 3), x.drop(2)), GeCmp))(
      v => lexCmp(v.take(2), v.slice(1, 3)) >= 0 && lexCmp(v.slice(1, 3), v.drop(2)) >= 0)
    // A 2x2 matrix: rows (x0,x1) <= (x2,x3) and columns (x0,x2) <= (x1,x3).
    check(d(0, 2), d(0, 2), d(0, 2), d(0, 2))(x => LexMatrix(Seq(x.take(2), x.drop(2)), LeCmp))(
      v => lexCmp(v.take(2), v.drop(2)) <= 0 && lexCmp(Seq(v(0), v(2)), Seq(v(1), v(3))) <= 0)
  }

  @Test def noOverlap(): Unit = {
    for (zero <- Seq(true, false))
      // With zeroIgnored, a task of length 0 overlaps nothing; otherwise one task must end before
      // the other starts.
      check(d(0, 3), d(0, 3), d(0, 2), d(0, 2))(x => NoOverlap(Seq(Seq(x(0)), Seq(x(1))), Seq(Seq(x(2)), Seq(x(3))), zero))(
        v => (zero && (v(2) == 0 || v(3) == 0)) || v(0) + v(2) <= v(1) || v(1) + v(3) <= v(0))
    // Boxes at origins (x0,x1) and (x2,x3) with sizes (2,1) and (1,2) must be apart on at least
    // one axis; origins (0,0) and (2,0) pass since 0 + 2 <= 2.
    check(d(0, 2), d(0, 2), d(0, 2), d(0, 2))(x => NoOverlap(Seq(x.take(2), x.drop(2)), Seq(Seq(Num(2), Num(1)), Seq(Num(1), Num(2))), zeroIgnored = true))(
      v => v(0) + 2 <= v(2) || v(2) + 1 <= v(0) || v(1) + 1 <= v(3) || v(3) + 2 <= v(1))
  }

  /** At each time a task runs, the heights of the running tasks sum cmp limit. */
  private def cumulative(o: Seq[Int], l: Seq[Int], h: Seq[Int], cmp: Comparator, limit: Int): Boolean =
    (o.min to o.indices.map(i => o(i) + l(i)).max).forall { t =>
      // A task runs at t when o <= t < o + l, so a task of length 0 never runs.
      val run = o.indices.filter(i => o(i) <= t && t < o(i) + l(i))
      // Times with nothing running are skipped; under GeCmp their empty sum of 0 would otherwise
      // fail any positive limit.
      run.isEmpty || holds(run.map(h).sum, cmp, limit)
    }

  @Test def cumulative(): Unit = {
    check(d(0, 3), d(0, 3), d(0, 3), d(0, 2))(x => Cumulative(x.take(3), Seq(Num(2), Num(1), x(3)), Seq(Num(1), Num(2), Num(1)), LeCmp, Num(2)))(
      v => cumulative(v.take(3), Seq(2, 1, v(3)), Seq(1, 2, 1), LeCmp, 2))
    // as SugarParser builds it: ends given
    check(d(0, 2), d(0, 2), d(0, 2), d(0, 4), d(1, 3))(x => Cumulative(x.take(2), Seq(Num(2), Num(1)), Seq(x(2), Num(1)), LeCmp, Num(2), x.drop(3)))(
      v => v(3) == v(0) + 2 && v(4) == v(1) + 1 && cumulative(v.take(2), Seq(2, 1), Seq(v(2), 1), LeCmp, 2))
    // GeCmp with a variable limit: at every busy time the running heights must reach at least x3.
    check(d(0, 2), d(0, 2), d(1, 3), d(1, 2))(x => Cumulative(x.take(2), Seq(Num(3), x(2)), Seq(Num(1), Num(1)), GeCmp, x(3)))(
      v => cumulative(v.take(2), Seq(3, v(2)), Seq(1, 1), GeCmp, v(3)))
  }

  private def accepts(ts: Seq[(String, Int, String)], start: String, finals: Set[String], word: Seq[Int]): Boolean =
    // Tracks the set of states reachable after each symbol and accepts if any final state is
    // reached.
    word.foldLeft(Set(start))((s, a) => ts.collect { case (p, b, q) if s(p) && a == b => q }.toSet).exists(finals)

  @Test def regularAndMdd(): Unit = {
    val ts = Seq(("a", 0, "a"), ("a", 1, "a"), ("a", 1, "b"), ("b", 2, "c"), ("c", 0, "c"))
    // Values of 0 are boxed as Long and the rest as Int, so one table mixes both boxed kinds.
    val arr = ts.map { case (p, v, q) => Array[Object](p, if (v == 0) Long.box(v) else Int.box(v), q) }.toArray
    // (1,2,0,0) is accepted: a goes to b on 1, b to c on 2, and c loops on 0.
    check(d(0, 2), d(0, 2), d(0, 2), d(0, 2))(x => Regular(x, arr, "a", Array("b", "c")))(v => accepts(ts, "a", Set("b", "c"), v))
    val mdd = Seq(("r", 0, "u"), ("r", 1, "w"), ("u", 2, "t"), ("w", 0, "t"), ("w", 1, "t"))
    val marr = mdd.map { case (p, v, q) => Array[Object](p, Long.box(v), q) }.toArray
    // From r only (0,2), (1,0) and (1,1) reach t.
    check(d(0, 2), d(0, 2))(x => MddCtr(x, marr))(v => accepts(mdd, "r", Set("t"), v))
  }

  @Test def channel(): Unit = {
    // With start 1, x0 and x2 must still land in 1..3 and x_i = j holds exactly when x_j = i, as
    // in (2,1,3).
    check(d(0, 3), d(1, 3), d(1, 4))(x => ChannelBasic(x, 1))(
      v => (1 to 3).forall(i => (1 to 3).contains(v(i - 1)) && (1 to 3).forall(j => (v(i - 1) == j) == (v(j - 1) == i))))
    // Each list's values index the other list from that list's start: in (1,2,0,1), x0 = 1 points
    // to x2 = 0, which points back to index 0.
    check(d(0, 2), d(0, 2), d(0, 2), d(0, 2))(x => ChannelLists(x.take(2), 0, x.drop(2), 1))(
      v => (0 to 1).forall(i => (1 to 2).contains(v(i)) && (1 to 2).forall(j => (v(i) == j) == (v(j + 1) == i))))
    // Exactly one of the 0/1 flags is set and x3 is its position from 1, as in (0,1,0,2).
    check(d(0, 1), d(0, 1), d(0, 1), d(0, 4))(x => ChannelValue(x.take(3), x(3), 1))(
      v => v.take(3).sum == 1 && (0 to 2).forall(i => (v(i) == 1) == (v(3) == i + 1)))
  }

  @Test def minimumAndMaximum(): Unit = {
    check(d(0, 3), d(0, 3), d(0, 3), d(0, 3))(x => Minimum(x.take(3), EqCmp, x(3)))(v => v.take(3).min == v(3))
    // For x0 = 1 and x1 = 1 the maximum is 2, so x2 must be 3 or 4.
    check(d(0, 3), d(0, 3), d(0, 4))(x => Maximum(Seq(x(0) + 1, x(1) * 2), LtCmp, x(2)))(v => math.max(v(0) + 1, v(1) * 2) < v(2))
    // x2 points from 1 at an item equal to the maximum, which must be at least 1; (1,2,2) is
    // accepted.
    check(d(0, 2), d(0, 2), d(0, 3))(x => Maximum(x.take(2), GeCmp, Num(1), 1, Some(x(2)), Some(ANY)))(
      v => (1 to 2).contains(v(2)) && v(v(2) - 1) == v.take(2).max && v.take(2).max >= 1)
  }

  /**
   * Index x0 counts from 1, so only 1..3 are allowed and x1 must equal the picked entry, e.g. x0 =
   * 2 gives x1 = 5.
   */
  @Test def element(): Unit = {
    // as SugarParser builds (element i (3 5 7) v)
    check(d(0, 4), d(2, 8))(x => Element(Seq(Num(3), Num(5), Num(7)), EqCmp, x(1), 1, Some(x(0))))(
      v => (1 to 3).contains(v(0)) && Seq(3, 5, 7)(v(0) - 1) == v(1))
    // Row x0 and column x1 both count from 1; (2,1,3) picks 3, which is <= 3.
    check(d(0, 2), d(1, 3), d(0, 5))(x => ElementMatrix(Seq(Seq(Num(1), Num(2)), Seq(Num(3), Num(4))), LeCmp, x(2), 1, 1, Some(x(0)), Some(x(1))))(
      v => (1 to 2).contains(v(0)) && (1 to 2).contains(v(1)) && Seq(Seq(1, 2), Seq(3, 4))(v(0) - 1)(v(1) - 1) <= v(2))
  }

  @Test def sumsInstantiationClause(): Unit = {
    // The coefficient x2 is a variable, so the term x0 * x2 is not linear.
    check(d(0, 2), d(0, 2), d(-1, 2), d(0, 4))(x => WeightedSum(x.take(2), Seq(x(2), Num(2)), GeCmp, x(3)))(v => v(0) * v(2) + v(1) * 2 >= v(3))
    check(d(0, 2), d(0, 2), d(0, 2))(x => Instantiation(x.take(2), Seq(1, 2)))(v => v(0) == 1 && v(1) == 2)
    check(d(0, 1), d(0, 1), d(0, 1))(x => Clause(Seq(BoolVar(x(0)), Not(BoolVar(x(1))), BoolVar(x(2)))))(v => v(0) == 1 || v(1) == 0 || v(2) == 1)
  }

  @Test def xor(): Unit = {
    check(d(0, 1), d(0, 1), d(0, 1))(x => Xor(x.map(_ === 1)))(v => v.sum % 2 == 1)
    // Negating the xor turns the odd-parity condition into even parity.
    check(d(0, 1), d(0, 1), d(0, 1))(x => !Xor(x.map(_ === 1)))(v => v.sum % 2 == 0)
  }

  /** The loads of bins 0 until bins: the sizes of the items in each. */
  private def loads(items: Seq[Int], sizes: Seq[Int], bins: Int): Seq[Int] = (0 until bins).map(b => items.indices.filter(items(_) == b).map(sizes).sum)

  /**
   * With two items of size 2 in 0..2, only sharing a bin reaches the load 4 >= 3, so both items
   * must share a bin.
   */
  @Test def binPacking(): Unit = {
    // the condition holds against bins that hold an item
    check(d(0, 2), d(0, 2))(x => BinPacking1(x, Seq(2, 2), GeCmp, Num(3)))(v => loads(v, Seq(2, 2), 3).forall(l => l == 0 || l >= 3))
    // Loads are checked for all three bins, so for items in (0,1) the last load must be 0, e.g.
    // (0,1,2,2,0).
    check(d(0, 1), d(0, 1), d(0, 4), d(0, 4), d(0, 4))(x => BinPacking2(x.take(2), Seq(2, 2), x.drop(2), loads = true))(
      v => loads(v.take(2), Seq(2, 2), 3) == v.drop(2))
  }

  /** Nodes numbered from s: those off their own loop form one cycle of at least 2. */
  private def circuit(v: Seq[Int], s: Int): Boolean = {
    // Nodes whose successor, shifted by s, is not themselves.
    val off = v.indices.filter(i => v(i) - s != i)
    // Following successors from the first such node for off.size steps must visit each exactly
    // once; v = (1,2,0) with s = 0 visits 1, 2, 0, which sorted equals off.
    off.size >= 2 && Iterator.iterate(off.head)(i => v(i) - s).slice(1, off.size + 1).toSeq.sorted == off
  }

  @Test def circuit(): Unit = {
    // x3 counts the nodes on the cycle; (1,2,0) gives 3.
    check(d(0, 2), d(0, 2), d(0, 2), d(0, 3))(x => Circuit(x.take(3), Some(0), Some(x(3))))(v => circuit(v.take(3), 0) && v.take(3).indices.count(i => v(i) != i) == v(3))
    check(d(1, 3), d(1, 3), d(1, 3))(x => Circuit(x, Some(1)))(v => circuit(v, 1))
  }

  @Test def allDifferentExtEncodings(): Unit = {
    val options = Seq("alldiff-basic-00", "alldiff-basic-01", "alldiff-basic-10", "alldiff-basic-11") ++
      Seq("0000", "0101", "1010", "1111").flatMap(o => Seq("", "2", "3", "4").map(k => s"alldiff-position$k-$o")) ++
      Seq("0000", "3000", "3004", "3006", "30cc", "3106", "33cc").flatMap(o => Seq(s"alldiff-position5-$o", s"alldiff-position5old-$o"))
    try for (o <- options) {
      // opParams is shared state, so every option is applied before its checks and cleared in the
      // finally block.
      opParams.extEncoding = Some(o)
      // Domains with holes; (1,3,2,6) is one accepted tuple.
      check(IntDomain(Seq(1, 2, 5)), d(1, 3), IntDomain(Seq(2, 5, 6)), IntDomain(Seq(1, 6)))(x => AllDifferent(x))(v => v.distinct.size == 4)
      val ys = (0 to 3).map(i => Var(s"y$i", d(0, 2)))
      // Four variables over three values cannot all differ, so the solution set is empty.
      assertEquals(o, Set.empty, TestUtil.solutions(TestUtil.csp(ys, AllDifferent(ys)), ys))
      if (o.endsWith("1111"))
        check(d(0, 2), d(0, 2), d(0, 2))(x => AllDifferent(x, Seq(0)))(v => v.filter(_ != 0).distinct.size == v.count(_ != 0))
    } finally opParams.extEncoding = None
  }

  @Test def launchers(): Unit = {
    val vars = """<array id="x" size="[3]"> 0..1 </array>"""
    // Three 0..1 values cannot be strictly increasing, so the launcher output must report
    // UNSATISFIABLE.
    val (enc, sol) = TestUtil.encodeAndSolve(TestUtil.xcsp(vars, "<ordered><list> x[] </list><operator> lt </operator></ordered>"))
    assertTrue(enc + sol, (enc + sol).contains("s UNSATISFIABLE"))
    val (enc2, sol2) = TestUtil.encodeAndSolve(TestUtil.xcsp(vars,
      """<element><list> x[] </list><index rank="first"> x[0] </index><condition> (eq,1) </condition></element>"""))
    assertTrue(enc2 + sol2, (enc2 + sol2).contains("s UNSUPPORTED"))
  }
}
