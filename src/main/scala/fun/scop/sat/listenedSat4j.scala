/*
 * Wraps a Sat4j solver behind `SatSolver` and also acts as its search listener, registered when
 * the object is built. The option string picks the back end. Clauses and assumptions are passed in
 * as integer sequences and handed over as `VecInt`. Each satisfiability call refreshes `statmap`
 * afterwards. Learned clauses and unit literals are printed through `HyOL.naming`; most other
 * callbacks do nothing.
 */
package fun.scop.sat
import fun.scop.encode.HyOL
import org.sat4j.core.VecInt
import org.sat4j.minisat.SolverFactory
import org.sat4j.minisat.constraints.cnf.{LearntBinaryClause, LearntWLClause}
import org.sat4j.minisat.core.Solver
import org.sat4j.specs.{IConstr, ISolver, ISolverService, Lbool, RandomAccessModel, SearchListener}
import org.sat4j.tools.{DimacsStringSolver, ModelIterator}

case class listenedSat4j(option: String = "default") extends SatSolver with SearchListener[ISolverService] {
  /**
   * Only the first letter is capitalized, so "iterator" and "Iterator" both match. Other strings
   * go to the factory by name: the default "default" becomes "Default".
   */
  val sat4j: ISolver = option.capitalize match {
    case "Iterator" => new ModelIterator(SolverFactory.newDefault())
    case "Dimacs" => new DimacsStringSolver
    case name => SolverFactory.instance().createSolverByName(name)
  }

  /**
   * Holds the statistics from construction until the first solve call overwrites it.
   */
  var statmap = sat4j.getStat

  def init: Unit = sat4j.reset

  private def minisat: Solver[_] = sat4j match {
    case solver: Solver[_] => solver
    case _ => sys.error("org.sat4j.minisat.core.Solver was expected")
  }

  override def addClause(lits: Seq[Int]): Unit = sat4j.addClause(new VecInt(lits.toArray))

  override def addComment(str: String): Unit = ()

  /**
   * Statistics are read after the search, so `statmap` describes this call.
   */
  def isSatisfiable: Boolean = {
    val res = sat4j.isSatisfiable()
    statmap = sat4j.getStat
    res
  }

  def isSatisfiable(assumps: Seq[Int]): Boolean = {
    val res = sat4j.isSatisfiable(new VecInt(assumps.toArray))
    statmap = sat4j.getStat
    res
  }

  /**
   * The result is always wrapped in `Some`, never `None`.
   */
  def solve: Some[Boolean] = {
    val res = Some(sat4j.isSatisfiable())
    statmap = sat4j.getStat
    res
  }

  def solve(assumptions: Seq[Int]): Option[Boolean] = {
    val res = Some(sat4j.isSatisfiable(new VecInt(assumptions.toArray)))
    statmap = sat4j.getStat
    res
  }
  /**
   * Variables beyond `nVars` count as false: with `nVars` = 3, v = 5 gives -5. The result is
   * meaningful only after a satisfiable call.
   */
  def model(v: Int): Int = { if (v <= sat4j.nVars && sat4j.model(v)) v else -v }

  /*
   Search listener implementation
  */

  sat4j.setSearchListener(this)

  def init(solverService: ISolverService): Unit = {
    println(s"INIT")
  }

  def assuming(p: Int): Unit = {
  }

  def propagating(p: Int): Unit = {
  }

  def enqueueing(p: Int, reason: IConstr): Unit = {
  }

  def backtracking(p: Int): Unit = {
  }

  def adding(p: Int): Unit = {
  }

  // internal literals encode the sign in the lowest bit and the variable in the rest
  def learn(c: IConstr): Unit = {
    c match {
      case lwlc:LearntWLClause =>
        // Internal literal 7 becomes -3 and 6 becomes 3; the literals are then named and joined
        // with spaces.
        println(lwlc.getLits.map(lit=>{if ((lit&1) == 0) lit>>1 else -1*(lit>>1)}).map(HyOL.naming).mkString(" "))
      case lblc:LearntBinaryClause =>
        println(lblc.getLits.map(lit=>{if ((lit&1) == 0) lit>>1 else -1*(lit>>1)}).map(HyOL.naming).mkString(" "))
      // Other constraint kinds are printed raw, with their class and string form.
      case _ => println(s"Learn ${c.getClass} $c")
    }
  }

  def learnUnit(p: Int): Unit = {
    // Unlike learn, p comes as a DIMACS literal already: p = -3 is the negation of variable 3.
    println(s"UNIT ${HyOL.naming(p)}")
  }

  def delete(c: IConstr): Unit = {
  }

  def conflictFound(confl: IConstr, dlevel: Int, trailLevel: Int): Unit = {
  }

  def conflictFound(p: Int): Unit = {
  }

  def solutionFound(model: Array[Int], lazyModel: RandomAccessModel): Unit = {
  }

  def beginLoop(): Unit = {
  }

  def start(): Unit = {
  }

  def end(result: Lbool): Unit = {
  }

  def restarting(): Unit = {
  }

  def backjump(backjumpLevel: Int): Unit = {
  }

  def cleaning(): Unit = {
  }

}
