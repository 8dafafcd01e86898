package fun.scop.sat

/** A SAT solver taking DIMACS clauses: variables are 1, 2, ... and -v is the negation of v. */
trait SatSolver {
  def addClause(lits: Seq[Int]): Unit

  def addComment(str: String): Unit

  /** Some(true) when satisfiable, Some(false) when not, None when no answer came. */
  def solve: Option[Boolean]

  /** v when v is true in the model found, else -v. */
  def model(v: Int): Int
}
