/*
 * Restores a serialized InternalState from the file named by the first argument, reinstalls the
 * saved options and the encoders' variable-to-DIMACS tables, runs an external SAT solver on the
 * saved CNF, and prints a verdict line ("s SATISFIABLE" followed by the XML instantiation, or "s
 * UNSATISFIABLE"). The encoding tables must be restored before the model is decoded. CPU-time
 * markers collect in progressCPU and are logged on normal completion or on interruption. The
 * signal handler and the error paths print "s UNKNOWN" or "s UNSUPPORTED", guarded by
 * opParams.resultDone so that only one verdict line appears, and then exit with status 1.
 */
package fun.scop.launcher

import fun.scop.ScopException
import fun.scop.csp.{Assignment, Instantiation, Var}
import fun.scop.encode.{LogEncode, OrderEncode}
import fun.scop.sat.JustRunExtSatSolver
import sun.misc.{Signal, SignalHandler}

import java.io.{File, FileInputStream, ObjectInputStream}
import java.util.jar.Manifest

class XCSP18Solve {
  private val defaultSolver = "MapleCOMSPS/simp/minisat_release"
  private var progressCPU = IndexedSeq.empty[String]
  private var lastTask = "Nothing"

  /**
   * On HUP, INT, TERM or XCPU, prints UNKNOWN unless a verdict was already printed, then exits
   * with status 1.
   */
  val sh: SignalHandler = new SignalHandler {
    override def handle(sig: Signal): Unit = {
      Logger.error("receiving signal " + sig)
      interrupted("UNKNOWN")
      sys.exit(1)
    }
  }
  Signal.handle(new Signal("HUP"), sh)
  Signal.handle(new Signal("INT"), sh)
  Signal.handle(new Signal("TERM"), sh)
  Signal.handle(new Signal("XCPU"), sh)

  /**
   * Appends the current CPU time, the first element of Logger.currentTime, and remembers the task
   * name for the later STOP-AFTER marker.
   */
  private[this] def mark(task: String) = {
    progressCPU :+= Logger.currentTime._1.toString
    lastTask = task
  }

  private[this] def done = {
    progressCPU :+= "STOP-AFTER(" + lastTask + ")"
    Logger.info(progressCPU.mkString(","))
  }

  /**
   * Pads with "TO" until there are at least 9 entries. For example, after mark("SOLVE") the single
   * time becomes 9 fields, plus the marker makes 10. The resultDone check stops a second "s" line
   * if a signal arrives after SATISFIABLE was printed.
   */
  private[this] def interrupted(res: String) = {
    while (progressCPU.size <= 8) progressCPU :+= "TO"
    progressCPU :+= "STOP-AFTER(" + lastTask + ")"
    Logger.info(progressCPU.mkString(","))
    if(!opParams.resultDone) {
      println("s " + res)
      opParams.resultDone = true
    }
    Logger.end
  }

  /**
   * Pads with "---" instead of "TO" and prints the verdict without checking resultDone.
   */
  private[this] def interruptedByEmptyClause(res: String) = {
    while (progressCPU.size <= 8) progressCPU :+= "---"
    progressCPU :+= "STOP-AFTER(" + lastTask + ")"
    Logger.info(progressCPU.mkString(","))
    println("s " + res)
    opParams.resultDone = true
    Logger.end
  }

  /**
   * Reads each manifest on the classpath and returns the first Implementation-Version it finds.
   * Any read error exits the process with status 1.
   */
  def getVersion: String = {
    val resources = this.getClass.getClassLoader.getResources("META-INF/MANIFEST.MF")
    while (resources.hasMoreElements) {
      try {
        val in = resources.nextElement().openStream()
        val mf = try new Manifest(in) finally in.close()
        val atts = mf.getMainAttributes
        if(
          atts.getValue("Implementation-Version")
          != null
        ) return atts.getValue("Implementation-Version")
      }
      catch {
        case e: Throwable => {
          println("Error is happen when reading MANIFEST.MF")
          sys.exit(1)
        }
      }
    }
    "UNKNOWN-VERSION"
  }

  /**
   * Deserializes one object and casts it. An object of another type raises ClassCastException,
   * which run reports as UNSUPPORTED.
   */
  private[this] def readSavedFile(input: String) = {
    val ois = new ObjectInputStream(new FileInputStream(input))
    val stock = ois.readObject.asInstanceOf[InternalState]
    ois.close
    stock
  }

  def run(args: Array[String]): Unit = {
    val input = args(0)
    val inputFile = new File(input)
    // The saved file is removed when the JVM exits, including exits through sys.exit.
    inputFile.deleteOnExit
    try {
      Logger.fine("Read Serial File Begin");
      Logger.fine(input)
      val stt = readSavedFile(input)
      opParams.readInstance(stt.opSave)
      val launchCMD = stt.launchCMD
      OrderEncode.var2dimacs = stt.Order_var2dimacs
      LogEncode.intVar2pbSum = stt.Log_intVar2pbSum
      // Keys are rebuilt from each saved key's v field to match the map LogEncode expects.
      LogEncode.var2dimacs = stt.Log_var2dimacs.map(p => p._1.v -> p._2)
      Logger.fine("Read Serial File End");

      val soln = opParams.solver match {
        // Any path containing the word is labelled by it; otherwise the last path segment is used,
        // so "tools/mysat " gives "mysat".
        case Some(v) if ".*MapleCOMSPS.*".r.unapplySeq(v).isDefined => "MapleCOMSPS"
        case Some(v) if ".*syrup.*".r.unapplySeq(v).isDefined => "glucose-syrup"
        case Some(v) => v.split('/').last.trim
        case None => "No-Solver-"
      }
      val version = getVersion
      println
      println("scop " + opParams.mainEncoding.toLowerCase + "+" + soln + " (" + version + ")")
      println("(Solving Process)")
      println

      Logger.start

      // SatSolverの起動
      val satSolver: JustRunExtSatSolver = new JustRunExtSatSolver(launchCMD, false, stt.cnfName)
      Logger.fine("SatSolver.solve Begin");
      Logger.fine(satSolver.stats);
      // None means the solver produced no answer, and that is reported as UNKNOWN.
      val pre = satSolver.solve
      if(!pre.isDefined) {
        Logger.error("SatSolver is killed by some reasons.")
        interrupted("UNKNOWN")
        sys.exit(1)
      }
      val res = pre.get
      Logger.fine("SatSolver.solve End");
      Logger.memStatus
      mark("SOLVE")

      Logger.fine("Show results Begin");
      if (res) {
        // Auxiliary variables are skipped, so only these variables are decoded and printed.
        val vars: IndexedSeq[Var] = stt.vars.filter(!_.aux)
        // Any other encoding name raises MatchError, which the catch below turns into "s
        // UNSUPPORTED".
        val values: IndexedSeq[Int] = opParams.mainEncoding match {
          case "Order" => vars.map(OrderEncode.decode(_, satSolver.modelArray))
          case "Log" => vars.map(LogEncode.decode(_, satSolver.modelArray))
        }
        val a = Assignment(new Instantiation(vars, values))
        if(Logger.verboseLevel > 2) a.showString.foreach(Logger.fine(_))
        println("s SATISFIABLE")
        opParams.resultDone = true
        println(new Instantiation(vars, values).toXML)
      } else {
        println("s UNSATISFIABLE")
        opParams.resultDone = true
      }
      Logger.fine("Show results End");
      Logger.memStatus

      mark("ALL")
      done
      Logger.end
    } catch {
      case e: ScopException => {
        Logger.error(e.toString)
        e.getStackTrace.foreach(i => Logger.error(i.toString))
        interrupted("UNSUPPORTED")
        sys.exit(1)
      }
      case g: Throwable => {
        Logger.error(g.toString)
        g.getStackTrace.foreach(i => Logger.error(i.toString))
        interrupted("UNSUPPORTED")
        sys.exit(1)
      }
    }
  }
}

object XCSP18Solve {
  def main(args: Array[String]) = {
    val solver = new XCSP18Solve
    solver.run(args)
  }
}
