package fun.scop.sat

import org.sat4j.core.VecInt
import org.sat4j.minisat.SolverFactory
import org.sat4j.specs.{ContradictionException, ISolver}

/** The org.sat4j solver in this process; option names a solver of its factory ("default"). */
case class Sat4j(option: String = "default") extends SatSolver {
  val sat4j: ISolver = SolverFactory.instance().createSolverByName(option.capitalize)

  /** Set once a clause is empty or contradicts the unit clauses added before it. */
  private[this] var contradiction = false

  def addClause(lits: Seq[Int]): Unit =
    try sat4j.addClause(new VecInt(lits.toArray))
    catch { case _: ContradictionException => contradiction = true }

  def addComment(str: String): Unit = ()

  def solve: Option[Boolean] = Some(!contradiction && sat4j.isSatisfiable())

  def model(v: Int): Int = if (v <= sat4j.nVars && sat4j.model(v)) v else -v
}
