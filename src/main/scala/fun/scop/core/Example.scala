/*
 * Builds a small problem with the lang DSL (x and y on 1..3 with x < y) and shows it, then solves
 * a file if one is given. When -trace is present, listenedSat4j is installed before solving. The
 * first argument that is not -trace is parsed with SugarParser, and solve's text is printed.
 */
package fun.scop.core

import fun.scop.{ScopEmptyClauseFound, ScopEmptyDomainFound}
import fun.scop.csp.CSP
import fun.scop.parser.SugarParser
import fun.scop.sat.listenedSat4j
import fun.scop.translator.TranslatorOrd
import lang._

import java.io.File

/** `Example [-trace] [file.csp]`: records a problem with the DSL, then solves a SugarParser file. */
object Example {
  def main(args: Array[String]): Unit = {
    defV(Symbol("x"), 1, 3)
    defV(Symbol("y"), 1, 3)
    defC(Symbol("x") < Symbol("y"))
    lang.core.show
    if (args.contains("-trace")) lang.use(listenedSat4j())
    args.filter(_ != "-trace").headOption.foreach(f => println(solve(new SugarParser().parse(new File(f)))))
  }

  /** Each non-auxiliary variable's value (`x = 3`) a line, or UNSATISFIABLE. */
  def solve(csp: CSP): String = try {
    val tr = new TranslatorOrd
    val cnf = tr.transCSPinCNFtoCSPinCNF(tr.transCSPtoCSPinCNF(csp))
    // An empty clause found here throws ScopEmptyClauseFound, which the catch below turns into
    // UNSATISFIABLE.
    cnf.propagateLoop
    tr.simplify(cnf)
    tr.reCalcPreciseDomain
    lang.encoder(cnf, lang.satSolver)
    // Only a solver result containing true counts as a model; any other result prints
    // UNSATISFIABLE.
    if (lang.satSolver.solve.contains(true)) {
      val model = lang.encoder.modelOf(lang.satSolver)
      csp.vars.filter(!_.aux).map(x => s"$x = ${lang.encoder.decode(x, model)}").mkString("\n")
    } else "UNSATISFIABLE"
  } catch { case _: ScopEmptyClauseFound | _: ScopEmptyDomainFound => "UNSATISFIABLE" }
}
