/*
 * Rewrites an AllDifferent constraint as a conjunction of channelling constraints between its
 * variables and one "position" variable per value. Each term is first reduced to a variable, and
 * the list is padded with auxiliary complement variables until there are as many variables as
 * values in the union of their domains. Then each value gets a position variable whose value is
 * the index of the variable that holds it. The four-character option string chooses which
 * redundant constraints the local helpers add, and the result is FALSE when there are more
 * variables than values.
 */
package fun.scop.translator

import fun.scop.csp._
import fun.scop.ScopException

case object positionAllDifferent4 {
  def apply(
      gc: AllDifferent,
      toLSum: TranslatorOnLSum,
      option: String = "0000"): Ctr = {
    // 将 gc.list 里的所有 Term 均变为 Var,并采集所有涉及的变量(加入 toLSum)
    var vars: Seq[Var] = gc.list map {
      case v: Var => v
      case term: Term =>
        val sum = toLSum transTerm term
        // A sum of the form 1*x + 0 is just x, so x is reused; any other sum gets an auxiliary
        // variable, and its defining equality is queued in toLSum.
        if (sum.axs.size == 1 && sum.axs.values.head == 1 && sum.b == 0)
          sum.axs.keys.head
        else {
          val aux = toLSum issueAuxVar (sum, Some(sum.getDomain))
          toLSum enqCtr (aux === sum)
          aux
        }
    }
    // n is the count of the given terms until it is reset after padding.
    var n = vars.size

    // 下面解决 \bigcup_{x \in vars} dom(x) 不等于 vars.size 的情况
    val unionDomain = vars.tail
      .map(_.getDom)
      .foldLeft(vars.head.getDom)((b, v) => b cup v)
    val unionValueList = unionDomain.valueList
    val m = unionValueList.size
    // Maps each value to its index in unionValueList, which is also the index of its position
    // variable.
    val domval2index = (for (i <- 0 until m)
      yield (unionValueList(i) -> i)).toMap
    // Prepending to the reversed list and reversing back appends the complements at the end: 3
    // terms over a 5-value union gain two complements, which extraVars then holds.
    vars = vars.reverse
    while (vars.size < m) {
      val v =
        toLSum issueAuxVar (gc, Some(unionDomain), Some(s"complement ${vars.size}"))
      vars = v +: vars
    }
    vars = vars.reverse
    val extraVars = vars.takeRight(vars.size - n)
    n = vars.size

    if (n == m) {
      val posVars =
        for (i <- 0 until m)
          yield toLSum.issueAuxVar(
            gc,
            Some(IntDomain(0, n - 1)),
            Some(s"position of value $i"))
      val cs = for {
        i <- 0 until n
        j <- vars(i).getDom.valueList
      } yield ((vars(i) === j) <==> (posVars(domval2index(j)) === i))
      val basic =
        // Complements are interchangeable, so forcing them strictly increasing removes
        // permutations of the same solution.
        if (extraVars.size > 1) {
          val cs1 = for (con <- extraVars.sliding(2))
            yield (con(0) <= con(1) - 1)
          And(cs ++ cs1)
        } else
          And(cs)

      // Pigeonhole bounds: with 4 variables over 0..9, some variable must be at least 3 and some
      // at most 6.
      def genPH(vars0: Seq[Var]): And = {
        val lb = vars0.map(_.getDom.lb)
        val ub = vars0.map(_.getDom.ub)
        new And(Or(vars0.map(x => !(x < lb.min + vars0.size - 1))),
          Or(vars0.map(x => !(x > ub.max - vars0.size + 1))))
      }
      def genPH4posVars(vars0: Seq[Var]): IntCtr = {
        val lb = vars0.map(_.getDom.lb)
        val ub = vars0.map(_.getDom.ub)
        if (ub.max - lb.min + 1 == vars0.size)
          new And(Or(vars0.map(x => !(x < lb.min + vars0.size - 1))),
            Or(vars0.map(x => !(x > ub.max - vars0.size + 1))))
        else
          TRUE
      }
      // When the domain span is wider than the list, the number of variables at the top value must
      // equal m - n.
      def genRem4posVars(vars0: Seq[Var]): IntCtr = {
        val lb = vars0.map(_.getDom.lb)
        val ub = vars0.map(_.getDom.ub)
        if (ub.max - lb.min + 1 == vars0.size)
          TRUE
        else
          Add(vars0.map(_ >= ub.max)) === m - n
      }
      // When the span equals the list size, every value in the span must be taken.
      def genPerm(vars0: Seq[Var]): IntCtr = {
        val lb = vars0.map(_.getDom.lb)
        val ub = vars0.map(_.getDom.ub)
        if (ub.max - lb.min + 1 == vars0.size)
          And(
            for (num <- lb.min to ub.max)
              yield Or(vars0.map(_ === num)))
        else
          TRUE
      }
      def genPerm4posVars(vars0: Seq[Var]): And = {
        val lb = vars0.map(_.getDom.lb)
        val ub = vars0.map(_.getDom.ub)
        And(
          for (num <- lb.min to ub.max)
            yield Or(vars0.map(_ === num)))
      }
      // 根据 option 参数决定生成怎样的补充约束
      option match {
        case "0000" =>
          basic
        case "0001" =>
          new And(basic, genPH(vars))
        case "0010" =>
          new And(basic, genPerm(vars))
        case "0011" =>
          new And(basic, genPerm(vars), genPH(vars))
        case "0100" =>
          new And(basic, genPH4posVars(posVars), genRem4posVars(posVars))
        case "0101" =>
          new And(basic, genPH4posVars(posVars), genRem4posVars(posVars), genPH(vars))
        case "0110" =>
          new And(basic, genPH4posVars(posVars), genRem4posVars(posVars), genPerm(vars))
        case "0111" =>
          new And(basic, genPH4posVars(posVars), genRem4posVars(posVars), genPerm(vars), genPH(vars))
        case "1000" =>
          new And(basic, genPerm4posVars(posVars))
        case "1001" =>
          new And(basic, genPH(vars), genPerm4posVars(posVars))
        case "1010" =>
          new And(basic, genPerm(vars), genPerm4posVars(posVars))
        case "1011" =>
          new And(basic, genPerm(vars), genPH(vars), genPerm4posVars(posVars))
        case "1100" =>
          new And(basic, genPH4posVars(posVars), genRem4posVars(posVars), genPerm4posVars(posVars))
        case "1101" =>
          new And(basic,
            genPH4posVars(posVars),
            genRem4posVars(posVars),
            genPH(vars),
            genPerm4posVars(posVars))
        case "1110" =>
          new And(basic,
            genPH4posVars(posVars),
            genRem4posVars(posVars),
            genPerm(vars),
            genPerm4posVars(posVars))
        case "1111" =>
          new And(basic,
            genPH4posVars(posVars),
            genRem4posVars(posVars),
            genPerm(vars),
            genPH(vars),
            genPerm4posVars(posVars))
      }
    } else if (n < m)
      throw new ScopException(s"n < m in $gc")
    else
      // More variables than distinct values cannot all differ.
      FALSE
  }
}
