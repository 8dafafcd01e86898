/*
 * Translates an AllDifferent constraint into a conjunction by turning it into a permutation. The
 * variables are padded with fresh ones until there are as many as there are values in the union of
 * their domains. They are then channelled to position variables ys, and for some options a second
 * set zs, that record which variable takes each value. The option string steers the result: its
 * last character picks a reordering pmap of value indices for ys, its third picks a further
 * reordering pmap2 for zs, and the whole string picks which redundant implications, pigeonhole
 * facts, counting constraints and symmetry breaking are added. Every auxiliary variable is issued
 * through toLSum.
 */
package fun.scop.translator

import fun.scop.csp._
import scala.annotation.tailrec

case object positionAllDifferent5 {
  /**
   * Returns FALSE when there are more variables than values. An option string not listed in the
   * final match throws a MatchError, but only after all auxiliary variables have been issued.
   */
  def apply(gc: AllDifferent, toLSum: TranslatorOnLSum, option: String = "0000"): Ctr = {

    val xs0: Seq[Var] = terms2vars(gc.list, toLSum)
    // Folds cup over the domains, starting from the first variable's, so allDomain holds every
    // value any variable can take.
    val allDomain: IntDomain = xs0.tail.map(x => x.getDom).foldLeft(xs0.head.getDom)(_.cup(_))
    // Maps each value to its index in allDomain.valueList; for a union {2, 5, 7} this gives 2 ->
    // 0, 5 -> 1, 7 -> 2.
    val domval2index = allDomain.valueList.zipWithIndex.toMap
    // More variables than values cannot all differ, as in positionAllDifferent4.
    if (xs0.size > allDomain.size) return FALSE

    // Pads xs with fresh variables until there are as many as domain values. When xs0 already has
    // that many, the range is empty and nothing is added.
    val extraXs: Seq[Var] = (xs0.size + 1 to allDomain.size).map {
      // Each padding variable gets the full union domain, so it can absorb whichever value the
      // real variables leave unused.
      i => toLSum.issueAuxVar(gc, Some(allDomain), Some(s"complement $i"))
    }
    // From here on xs.size equals allDomain.size, which the index arithmetic below relies on.
    val xs = xs0 ++ extraXs
    // ys(k) is the index in xs of the variable holding a value; which value depends on pmap, so
    // ys(pmap(k)) belongs to value index k.
    val ys = (0 until allDomain.size).map {
      i => toLSum.issueAuxVar(gc, Some(IntDomain(0, xs.size - 1)), Some(s"y: position of value $i"))
    }

    // takes elements alternately from both ends, prepending head and then last
    def pp(remain: Seq[Int], list: Seq[Int]): Seq[Int] = {
      // With remain 0..4 this yields 2, 3, 1, 4, 0, because later pairs are prepended in front of
      // earlier ones.
      remain.size match {
        case 0 => list
        case 1 => remain.head +: list
        case _ => pp(
          remain.init.tail,
          remain.last +: remain.head +: list
        )
      }
    }

    // takes elements alternately from both ends, prepending last and then head
    @tailrec
    def ppp(in: Seq[Int], out: Seq[Int]): Seq[Int] = {
      // With in 0..4 this yields 2, 1, 3, 0, 4, the head of each pair landing before its last.
      in.size match {
        case 0 => out
        case 1 => in(0) +: out
        case _ => ppp(
          in.init.tail,
          in.head +: in.last +: out
        )
      }
    }

    // Rotation amount for option '7': with 5 variables p is 2.
    val p = xs.size / 2
    val pmap = option(3) match {
      // zipWithIndex then swap gives position -> element, so pmap(k) is the k-th element of the
      // reordered sequence; for 5 variables '7' gives 3, 4, 0, 1, 2.
      case '7' => ((xs.indices.takeRight(p) ++ xs.indices.take(xs.size - p)).zipWithIndex).toMap.map(_.swap)
      case '8' => (pp(xs.indices, Seq.empty[Int]).zipWithIndex).toMap.map(_.swap)
      case '9' => (pp(xs.indices, Seq.empty[Int]).reverse.zipWithIndex).toMap.map(_.swap)
      // 'a' and any unlisted character leave pmap as the identity.
      case 'a' => xs.indices.zipWithIndex.toMap
      case 'b' => (ppp(xs.indices, Seq.empty[Int]).zipWithIndex).toMap.map(_.swap)
      case 'c' => (ppp(xs.indices, Seq.empty[Int]).reverse.zipWithIndex).toMap.map(_.swap)
      case _ => xs.indices.zipWithIndex.toMap
    }

    // Channelling: xs(i) takes value j exactly when the position variable for j's index equals i.
    // Since each y holds one position, no two xs can share a value.
    val basic: Seq[Ctr] = for (
      i <- xs.indices;
      j <- xs(i).getDom.valueList
    ) yield (xs(i) === j) <==> (ys(pmap(domval2index(j))) === i)

    val zs = (0 until allDomain.size).map {
      i => toLSum.issueAuxVar(gc, Some(IntDomain(0, xs.size - 1)), Some(s"z: permutation of value $i"))
    }

    // Only 'b' and 'c' change pmap2; otherwise zs(pmap(k)) plays the same role as ys(pmap(k)).
    val pmap2 = option(2) match {
      case 'b' => (ppp(xs.indices, Seq.empty[Int]).zipWithIndex).toMap.map(_.swap)
      case 'c' => (ppp(xs.indices, Seq.empty[Int]).reverse.zipWithIndex).toMap.map(_.swap)
      case _ => xs.indices.zipWithIndex.toMap
    }

    // Same channelling as basic, but through zs and the composed reordering pmap2 after pmap.
    val perm: Seq[Ctr] = for (
      i <- xs.indices;
      j <- xs(i).getDom.valueList
    ) yield (xs(i) === j) <==> (zs(pmap2(pmap(domval2index(j)))) === i)

    // zs range over 0..n-1 and form a permutation, so some z must equal n-1 and some must equal 0.
    val ph4zs = List(
      !And(zs.map(_ < xs.size - 1)),
      !And(zs.map(_ > 0))
    )

    // -- implications --

    val lb: Int = allDomain.lb
    val ub: Int = allDomain.ub
    // d is the largest value index; the loop below stops before it so both sides of each split are
    // nonempty.
    val d = allDomain.size - 1
    // Keyed by the two conditions of a pair. Each loop pass prepends one implication per key, so
    // each list ends with d entries in descending m.
    var hintMap: Map[String, Seq[Imp]] = Map.empty[String, Seq[Imp]]
    for (m <- 0 until d) {
      // For each split m, the first m+1 variables are compared against the (m+1)-th value in
      // valueList.
      val value = allDomain.valueList(m)
      val toM = 0 to m
      val toD = m + 1 to d
      val tyM = 0 to d - m - 1
      val tyD = d - m to d

      // With domain 1..5 and m = 1: c11 says xs(0), xs(1) <= 2, c12 says xs(2..4) >= 3, c13 says
      // ys(pmap(0)), ys(pmap(1)) <= 1, c14 says the other ys >= 2.
      val c11 = And(toM.map(i => (xs(i) <= value)))
      val c12 = And(toD.map(i => (xs(i) >= value + 1)))
      val c13 = And(toM.map(i => (ys(pmap(i)) <= m)))
      val c14 = And(toD.map(i => (ys(pmap(i)) >= m + 1)))

      // Mirrored bound: the m+1 largest values, from the one at d - m of the value list. With
      // domain 1..5 and m = 1, positions 0 and 1 hold 4 and 5.
      val c21 = And(toM.map(i => (xs(i) >= allDomain.valueList(d - m))))
      // Strict upper side of the mirrored split: with domain 1..5 and m = 1, xs(2..4) <= 3.
      val c22 = And(toD.map(i => (xs(i) <= allDomain.valueList(d - m) - 1)))
      // tyD covers the m+1 largest value indices and tyM the rest; their positions must fall
      // within 0..m and from m+1 on respectively.
      val c23 = And(tyD.map(i => (ys(pmap(i)) <= m)))
      val c24 = And(tyM.map(i => (ys(pmap(i)) >= m + 1)))

      // The z conditions repeat c13, c14, c23 and c24 with zs indexed through pmap2(pmap(i)).
      val z13 = And(toM.map(i => (zs(pmap2(pmap(i))) <= m)))
      val z14 = And(toD.map(i => (zs(pmap2(pmap(i))) >= m + 1)))
      val z23 = And(tyD.map(i => (zs(pmap2(pmap(i))) <= m)))
      val z24 = And(tyM.map(i => (zs(pmap2(pmap(i))) >= m + 1)))

      // Each swapped key holds the same pair written with <==, so a selection can take one
      // direction of a pair or both.
      hintMap += "c11c12" -> ((c11 ==> c12) +: hintMap.getOrElse("c11c12", Seq.empty[Imp]))
      hintMap += "c12c11" -> ((c11 <== c12) +: hintMap.getOrElse("c12c11", Seq.empty[Imp]))
      hintMap += "c12c13" -> ((c12 ==> c13) +: hintMap.getOrElse("c12c13", Seq.empty[Imp]))
      hintMap += "c13c12" -> ((c12 <== c13) +: hintMap.getOrElse("c13c12", Seq.empty[Imp]))
      hintMap += "c13c14" -> ((c13 ==> c14) +: hintMap.getOrElse("c13c14", Seq.empty[Imp]))
      hintMap += "c14c13" -> ((c13 <== c14) +: hintMap.getOrElse("c14c13", Seq.empty[Imp]))
      hintMap += "c14c11" -> ((c14 ==> c11) +: hintMap.getOrElse("c14c11", Seq.empty[Imp]))
      hintMap += "c11c14" -> ((c14 <== c11) +: hintMap.getOrElse("c11c14", Seq.empty[Imp]))
      hintMap += "c11c13" -> ((c11 ==> c13) +: hintMap.getOrElse("c11c13", Seq.empty[Imp]))
      hintMap += "c13c11" -> ((c11 <== c13) +: hintMap.getOrElse("c13c11", Seq.empty[Imp]))
      hintMap += "c12c14" -> ((c12 ==> c14) +: hintMap.getOrElse("c12c14", Seq.empty[Imp]))
      hintMap += "c14c12" -> ((c12 <== c14) +: hintMap.getOrElse("c14c12", Seq.empty[Imp]))

      hintMap += "c21c22" -> ((c21 ==> c22) +: hintMap.getOrElse("c21c22", Seq.empty[Imp]))
      hintMap += "c22c21" -> ((c21 <== c22) +: hintMap.getOrElse("c22c21", Seq.empty[Imp]))
      hintMap += "c22c23" -> ((c22 ==> c23) +: hintMap.getOrElse("c22c23", Seq.empty[Imp]))
      hintMap += "c23c22" -> ((c22 <== c23) +: hintMap.getOrElse("c23c22", Seq.empty[Imp]))
      hintMap += "c23c24" -> ((c23 ==> c24) +: hintMap.getOrElse("c23c24", Seq.empty[Imp]))
      hintMap += "c24c23" -> ((c23 <== c24) +: hintMap.getOrElse("c24c23", Seq.empty[Imp]))
      hintMap += "c24c21" -> ((c24 ==> c21) +: hintMap.getOrElse("c24c21", Seq.empty[Imp]))
      hintMap += "c21c24" -> ((c24 <== c21) +: hintMap.getOrElse("c21c24", Seq.empty[Imp]))
      hintMap += "c21c23" -> ((c21 ==> c23) +: hintMap.getOrElse("c21c23", Seq.empty[Imp]))
      hintMap += "c23c21" -> ((c21 <== c23) +: hintMap.getOrElse("c23c21", Seq.empty[Imp]))
      hintMap += "c22c24" -> ((c22 ==> c24) +: hintMap.getOrElse("c22c24", Seq.empty[Imp]))
      hintMap += "c24c22" -> ((c22 <== c24) +: hintMap.getOrElse("c24c22", Seq.empty[Imp]))

      hintMap += "c12z13" -> ((c12 ==> z13) +: hintMap.getOrElse("c12z13", Seq.empty[Imp]))
      hintMap += "z13c12" -> ((c12 <== z13) +: hintMap.getOrElse("z13c12", Seq.empty[Imp]))
      hintMap += "z13z14" -> ((z13 ==> z14) +: hintMap.getOrElse("z13z14", Seq.empty[Imp]))
      hintMap += "z14z13" -> ((z13 <== z14) +: hintMap.getOrElse("z14z13", Seq.empty[Imp]))
      hintMap += "z14c11" -> ((z14 ==> c11) +: hintMap.getOrElse("z14c11", Seq.empty[Imp]))
      hintMap += "c11z14" -> ((z14 <== c11) +: hintMap.getOrElse("c11z14", Seq.empty[Imp]))
      hintMap += "c11z13" -> ((c11 ==> z13) +: hintMap.getOrElse("c11z13", Seq.empty[Imp]))
      hintMap += "z13c11" -> ((c11 <== z13) +: hintMap.getOrElse("z13c11", Seq.empty[Imp]))
      hintMap += "c12z14" -> ((c12 ==> z14) +: hintMap.getOrElse("c12z14", Seq.empty[Imp]))
      hintMap += "z14c12" -> ((c12 <== z14) +: hintMap.getOrElse("z14c12", Seq.empty[Imp]))

      hintMap += "c22z23" -> ((c22 ==> z23) +: hintMap.getOrElse("c22z23", Seq.empty[Imp]))
      hintMap += "z23c22" -> ((c22 <== z23) +: hintMap.getOrElse("z23c22", Seq.empty[Imp]))
      hintMap += "z23z24" -> ((z23 ==> z24) +: hintMap.getOrElse("z23z24", Seq.empty[Imp]))
      hintMap += "z24z23" -> ((z23 <== z24) +: hintMap.getOrElse("z24z23", Seq.empty[Imp]))
      hintMap += "z24c21" -> ((z24 ==> c21) +: hintMap.getOrElse("z24c21", Seq.empty[Imp]))
      hintMap += "c21z24" -> ((z24 <== c21) +: hintMap.getOrElse("c21z24", Seq.empty[Imp]))
      hintMap += "c21z23" -> ((c21 ==> z23) +: hintMap.getOrElse("c21z23", Seq.empty[Imp]))
      hintMap += "z23c21" -> ((c21 <== z23) +: hintMap.getOrElse("z23c21", Seq.empty[Imp]))
      hintMap += "c22z24" -> ((c22 ==> z24) +: hintMap.getOrElse("c22z24", Seq.empty[Imp]))
      hintMap += "z24c22" -> ((c22 <== z24) +: hintMap.getOrElse("z24c22", Seq.empty[Imp]))
    }

    // -- for extra vars --
    val SymBreak4extraXs =
      // The padding variables are interchangeable, so forcing them strictly increasing removes
      // equivalent solutions; with three extras this gives e1 < e2 and e2 < e3.
      if (extraXs.size > 1)
        extraXs.sliding(2).map(xx => xx(0) <= xx(1) - 1).toSeq
      else Seq.empty[Ctr]

    // -- pigeonhole --
    val ph4xs = List[Ctr](
      !And(xs.map(_ < lb + xs.size - 1)),
      !And(xs.map(_ > ub - xs.size + 1))
    )
    // Positions range over 0..n-1 for a permutation, so some y must be n-1 and some must be 0.
    val ph4ys = List[Ctr](
      !And(ys.map(_ < xs.size - 1)),
      !And(ys.map(_ > 0))
    )

    // -- redundant constraint --
    val hint1 = hintMap("c11c12") ++ hintMap("c12c11") ++ hintMap("c12c13") ++ hintMap("c13c12") ++ hintMap("c13c14") ++ hintMap("c14c13") ++ hintMap("c14c11") ++ hintMap("c11c14")
    val hint1a = hintMap("c11c12") ++ hintMap("c12c13") ++ hintMap("c13c14") ++ hintMap("c14c11")
    val hint1b = hintMap("c11c12") ++ hintMap("c12c11") ++ hintMap("c12c13") ++ hintMap("c13c12") ++ hintMap("c13c14") ++ hintMap("c14c13") ++ hintMap("c14c11") ++ hintMap("c11c14") ++ hintMap("c11c13") ++ hintMap("c13c11") ++ hintMap("c12c14") ++ hintMap("c14c12")
    val hint1c = hintMap("c11c12") ++ hintMap("c12c11") ++ hintMap("c12c13") ++ hintMap("c13c12") ++ hintMap("c13c14") ++ hintMap("c14c13")
    val hint2 = hintMap("c21c22") ++ hintMap("c22c21") ++ hintMap("c22c23") ++ hintMap("c23c22") ++ hintMap("c23c24") ++ hintMap("c24c23") ++ hintMap("c24c21") ++ hintMap("c21c24")
    val hint2a = hintMap("c21c22") ++ hintMap("c22c23") ++ hintMap("c23c24") ++ hintMap("c24c21")
    val hint2b = hintMap("c21c22") ++ hintMap("c22c21") ++ hintMap("c22c23") ++ hintMap("c23c22") ++ hintMap("c23c24") ++ hintMap("c24c23") ++ hintMap("c24c21") ++ hintMap("c21c24") ++ hintMap("c21c23") ++ hintMap("c23c21") ++ hintMap("c22c24") ++ hintMap("c24c22")
    val hint2c = hintMap("c21c22") ++ hintMap("c22c21") ++ hintMap("c22c23") ++ hintMap("c23c22") ++ hintMap("c23c24") ++ hintMap("c24c23")
    // Links the xs split to the zs positions through c12, z13 and z14, both ways; hint4 does the
    // same for the mirrored split.
    val hint3 = hintMap("c12z13") ++ hintMap("z13c12") ++ hintMap("z13z14") ++ hintMap("z14z13")
    val hint4 = hintMap("c22z23") ++ hintMap("z23c22") ++ hintMap("z23z24") ++ hintMap("z24z23")

    // Counts the variables true for a comparison: with 5 variables and i = 2, exactly 3 take a
    // value at or above the third value in valueList.
    val hintRxGe = for(i <- 1 until xs.size) yield Add(xs.map(_ >= allDomain.valueList(i))) === xs.size - i
    val hintRxLe = for(i <- 0 until xs.size - 1) yield Add(xs.map(_ <= allDomain.valueList(i))) === i + 1
    // For a permutation of 0..n-1, exactly n - i positions are at least i; hintRyLe states that
    // exactly i + 1 are at most i.
    val hintRyGe = for(i <- 1 until ys.size) yield Add(ys.map(_ >= i)) === ys.size - i
    val hintRyLe = for(i <- 0 until ys.size - 1) yield Add(ys.map(_ <= i)) === i + 1
    // Bounds come from ys.size, which equals zs.size, so the z counts mirror the y counts.
    val hintRzGe = for(i <- 1 until ys.size) yield Add(zs.map(_ >= i)) === zs.size - i
    val hintRzLe = for(i <- 0 until ys.size - 1) yield Add(zs.map(_ <= i)) === i + 1
    val hintRa: Seq[Ctr] = hintRxGe ++ hintRyGe ++ hintRzGe

    // Every set includes basic and both pigeonhole lists; options differ in which hints, symmetry
    // breaking and z channelling they add.
    option match {
      case "0000" => And(basic ++ ph4xs ++ ph4ys ++ hint1 ++ SymBreak4extraXs)
      case "3000" => And(basic ++ ph4xs ++ ph4ys ++ hint1 ++ hint2)
      case "3001" => And(basic ++ ph4xs ++ ph4ys ++ hint1 ++ SymBreak4extraXs)
      case "3002" => And(basic ++ ph4xs ++ ph4ys ++ hint1 ++ hint2 ++ SymBreak4extraXs)
      case "3003" => And(basic ++ ph4xs ++ ph4ys ++ hint1a ++ hint2a ++ SymBreak4extraXs)
      case "3004" => And(basic ++ ph4xs ++ ph4ys ++ hint1a ++ hint2a)
      case "3005" => And(basic ++ ph4xs ++ ph4ys ++ hint1b ++ hint2b ++ SymBreak4extraXs)
      case "3006" => And(basic ++ ph4xs ++ ph4ys ++ hint1c ++ hint2c ++ SymBreak4extraXs)
      // These share one constraint set and differ only through the pmap chosen by the last
      // character.
      case "3007" | "3008" | "3009" | "300a" | "300b" | "300c" => And(basic ++ ph4xs ++ ph4ys ++ hint1c ++ hint2c ++ SymBreak4extraXs)
      // The third character 'b' or 'c' reorders zs through pmap2, and perm with ph4zs, hint3 and
      // hint4 bring in the second set of position variables.
      case "30ba" | "30ca" | "30bb" | "30cc" => And(basic ++ perm ++ ph4zs ++ ph4xs ++ ph4ys ++ hint1c ++ hint2c ++ hint3 ++ hint4 ++ SymBreak4extraXs)
      case "3106" => And(basic ++ ph4xs ++ ph4ys ++ hint1c ++ hint2c ++ SymBreak4extraXs ++ hintRyGe)
      case "31cc" => And(basic ++ perm ++ ph4zs ++ ph4xs ++ ph4ys ++ hint1c ++ hint2c ++ hint3 ++ hint4 ++ SymBreak4extraXs ++ hintRyGe ++ hintRzGe)
      // Adds the at-most counts for ys and zs on top of the at-least counts.
      case "32cc" => And(basic ++ perm ++ ph4zs ++ ph4xs ++ ph4ys ++ hint1c ++ hint2c ++ hint3 ++ hint4 ++ SymBreak4extraXs ++ hintRyGe ++ hintRzGe ++ hintRyLe ++ hintRzLe)
      case "33cc" => And(basic ++ perm ++ ph4zs ++ ph4xs ++ ph4ys ++ hint1c ++ hint2c ++ hint3 ++ hint4 ++ SymBreak4extraXs ++ hintRyGe ++ hintRzGe)

    }
  }
}
