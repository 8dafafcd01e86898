package fun.scop.sat

import java.io.{BufferedWriter, File, FileWriter, PrintWriter}
import java.nio.file.{Files, StandardOpenOption}

/**
 * Writes the clauses in DIMACS to fileName (a file of the temporary folder when None); the
 * header goes in by completeFile, once every clause is in. solve runs launchCmd on the file.
 */
class ExtSatSolver(launchCmd: String, keep: Boolean, fileName: Option[String]) extends SatSolver {
  val file: File = fileName.map(new File(_)).getOrElse(File.createTempFile("scop", ".cnf"))
  private[this] val body: File = new File(file.getPath + ".body")
  private[this] val out = new BufferedWriter(new FileWriter(body))
  private[this] var nofVars = 0
  private[this] var nofClauses = 0
  private[this] var completed = false
  private[this] var runner: JustRunExtSatSolver = _

  def addClause(lits: Seq[Int]): Unit = {
    lits.foreach(l => nofVars = math.max(nofVars, math.abs(l)))
    out.write(lits.mkString("", " ", " 0\n"))
    nofClauses += 1
  }

  def addComment(str: String): Unit = str.split('\n').foreach(l => out.write(s"c $l\n"))

  /** Writes `p cnf V C` and then the clauses to the file. */
  def completeFile: Unit = if (!completed) {
    completed = true
    out.close()
    val w = new PrintWriter(new BufferedWriter(new FileWriter(file)))
    w.println(s"p cnf $nofVars $nofClauses")
    w.close()
    Files.write(file.toPath, Files.readAllBytes(body.toPath), StandardOpenOption.APPEND)
    body.delete()
  }

  def stats: String = s"CNF ${file.getPath}: $nofVars variables, $nofClauses clauses"

  def solve: Option[Boolean] = {
    completeFile
    runner = new JustRunExtSatSolver(launchCmd, keep, file.getPath)
    runner.solve
  }

  def model(v: Int): Int = runner.model(v)
}
