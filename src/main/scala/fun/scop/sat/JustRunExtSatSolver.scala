package fun.scop.sat

import fun.scop.launcher.{Logger, opParams}

import java.io.File
import scala.io.Source

/**
 * Runs launchCmd (split on spaces) with the path of a finished DIMACS file appended, and reads
 * the competition output: `s SATISFIABLE`, `s UNSATISFIABLE` and the `v` lines of the model.
 * The file is deleted afterwards unless keep or -keep asks for it.
 */
class JustRunExtSatSolver(launchCmd: String, keep: Boolean, fileName: String) extends SatSolver {
  /** modelArray(v) is v when v is true, -v when false; 0 for variables the solver left out. */
  var modelArray: Array[Int] = Array.empty
  private[this] var answer: Option[Boolean] = None

  def addClause(lits: Seq[Int]): Unit = throw new UnsupportedOperationException("the CNF file is already written")

  def addComment(str: String): Unit = ()

  def solve: Option[Boolean] = {
    val cmd = launchCmd.split(' ').filter(_.nonEmpty) :+ fileName
    val pb = new ProcessBuilder(cmd: _*)
    pb.redirectErrorStream(true)
    val process = pb.start()
    var lits = Vector.empty[Int]
    val src = Source.fromInputStream(process.getInputStream)
    for (line <- src.getLines()) {
      if (line.startsWith("s ")) line.drop(2).trim match {
        case "SATISFIABLE" => answer = Some(true)
        case "UNSATISFIABLE" => answer = Some(false)
        case _ =>
      }
      else if (line.startsWith("v ")) lits ++= line.drop(2).trim.split("\\s+").filter(_.nonEmpty).map(_.toInt)
      else Logger.debugMessage(line)
    }
    src.close()
    process.waitFor()
    val n = if (lits.isEmpty) 0 else lits.map(math.abs).max
    modelArray = Array.fill(n + 1)(0)
    lits.filter(_ != 0).foreach(l => modelArray(math.abs(l)) = l)
    if (!keep && !opParams.keep) new File(fileName).delete()
    answer
  }

  def model(v: Int): Int = if (v < modelArray.length && modelArray(v) != 0) modelArray(v) else -v

  def stats: String = s"Solver command: $launchCmd $fileName"
}
