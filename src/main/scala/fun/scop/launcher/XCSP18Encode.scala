/*
 * Converts one XCSP3 instance into a DIMACS CNF file and a serialized snapshot of its variable
 * mappings. `run` reads the options and parses the XCSP file. It then translates the model to
 * CSPinCNF, propagates, simplifies and recalculates domains, and writes clauses through
 * `ExtSatSolver` with the order or log encoding. Finally it serializes an `InternalState` to the
 * `-serialFile` path. Each finished stage calls `mark`, which appends a CPU time to `progressCPU`;
 * `done`, `interrupted` or `interruptedByEmptyClause` then prints that list as one comma-separated
 * line. Signal handlers registered at construction report UNKNOWN and exit.
 */
package fun.scop.launcher

import java.io._
import java.lang.management.ManagementFactory
import java.util.jar.Manifest

import scala.collection.immutable.HashSet
import fun.scop.ScopEmptyDomainFound
import fun.scop.sat._
import fun.scop.parser.XCSP3Parser
import fun.scop.csp._
import Logger._
import fun.scop.{ScopEmptyClauseFound, ScopException}
import fun.scop.encode.{LogEncode, OrderEncode}
import fun.scop.translator.TranslatorOrd

class XCSP18Encode {
  /**
   * Solver command used when `-solver` is absent; any `-solverOption` text is appended to it, and
   * the result is stored in the export.
   */
  private[this] val defaultSolver = "MapleCOMSPS/simp/minisat_release"
  /**
   * One CPU-time entry per completed stage, in the order Parse, CtrName, CSPInCNF, Propagation,
   * Simplify, PreciseDomCalculation, DIMACS; the interrupt paths pad it so every report has the
   * same columns.
   */
  private[this] var progressCPU: IndexedSeq[String] = IndexedSeq.empty
  private[this] var lastTask: String = "Nothing"

  /**
   * Takes the CPU component of `Logger.currentTime` and remembers the stage name, so the final
   * STOP-AFTER entry names the last stage that finished.
   */
  private[this] def mark(task: String) = {
    progressCPU = progressCPU :+ currentTime._1.toString
    lastTask = task
  }
  private[this] def done = {
    // Translation: Parse, CtrName, CSPInCNF, Propagation, Simplify, PreciseDomCalculation, DIMACS
    progressCPU = progressCPU :+ s"STOP-AFTER($lastTask)" // Stop
    info(progressCPU.mkString(","))
  }
  /**
   * Pads with "TO" until the list holds 9 entries; for example, after Parse and CtrName (2
   * entries) 7 pads are added. The status line is printed only if `resultDone` is still false, so
   * a signal arriving after a result was printed adds no second "s" line.
   */
  private[this] def interrupted(res: String) = {
    while (progressCPU.size <= 8) {
      progressCPU = progressCPU :+ "TO"
    }
    progressCPU = progressCPU :+ s"STOP-AFTER($lastTask)" // Stop
    info(progressCPU.mkString(","))
    if (!opParams.resultDone) {
      println("s " + res)
      opParams.resultDone = true
    }
    Logger.end
  }
  /**
   * Same report as `interrupted` but padded with "---", and the status line is printed without
   * checking `resultDone`; used when an empty domain or empty clause proves the instance
   * unsatisfiable.
   */
  private[this] def interruptedByEmptyClause(res: String) = {
    while (progressCPU.size <= 8) {
      progressCPU = progressCPU :+ "---"
    }
    progressCPU = progressCPU :+ s"STOP-AFTER($lastTask)" // Stop
    info(progressCPU.mkString(","))
    println("s " + res)
    opParams.resultDone = true
    Logger.end
  }

  // Called when SIGTERM, SIGHUP, SIGXCPU, or SIGINT
  val sh = new sun.misc.SignalHandler() {
    // Logs the signal, prints "s UNKNOWN" with the padded timing line, and exits with status 1.
    def handle(sig: sun.misc.Signal): Unit = {
      error("receiving signal " + sig)
      interrupted("UNKNOWN")
      sys.exit(1)
    }
  }
  // Registration runs in the constructor, so creating an `XCSP18Encode` installs these handlers
  // for the whole JVM.
  sun.misc.Signal.handle(new sun.misc.Signal("HUP"), sh)
  sun.misc.Signal.handle(new sun.misc.Signal("INT"), sh)
  sun.misc.Signal.handle(new sun.misc.Signal("TERM"), sh)
  sun.misc.Signal.handle(new sun.misc.Signal("XCPU"), sh)

  /**
   * Consumes recognised options from the front, recursing on the rest, and returns the list from
   * the first unrecognised token. For example, ["-log", "-v", "2", "in.xml"] returns ["in.xml"].
   * An option that needs a value but ends the list falls through to the last case unconsumed. "-d"
   * is accepted and ignored.
   */
  def parseOptions(arguments: List[String]): List[String] = arguments match {
    case "-h" :: tail => opParams.help = true
      parseOptions(tail)
    case "-v" :: level :: tail => Logger.verboseLevel = level.toInt
      parseOptions(tail)
    case "-serialFile" :: file :: tail => opParams.serialFile = Some(file)
      parseOptions(tail)
    case "-cspshow" :: tail => Logger.cspshow = true
      parseOptions(tail)
    case "-d" :: tail =>
      parseOptions(tail)
    case "-solver" :: path :: tail => opParams.solver = Some(path)
      parseOptions(tail)
    // "mapleTune01" expands to a preset, "default" clears the option, and any other value has its
    // colons turned into spaces, so "a:b" becomes "a b".
    case "-solverOption" :: path :: tail => opParams.solverOption = path match {
      case "mapleTune01" => Some(opParams.mapleTune01.mkString(" "))
      case "default" => None
      case others => Some(others.split(':').mkString(" "))
    }
      parseOptions(tail)
    case "-keep" :: tail => opParams.keep = true
      parseOptions(tail)
    case "-cnf" :: fname :: tail => opParams.fname = Some(fname)
      parseOptions(tail)
    case "-tmp" :: dirName :: tail =>
      opParams.tmpDir = dirName
      parseOptions(tail)
    case "-preprop" :: method :: tail => opParams.propagation = Some(method)
      parseOptions(tail)
    case "-encodeOnly" :: tail => opParams.encodeOnly = true
      parseOptions(tail)
    case "-log" :: tail =>
      opParams.mainEncoding = "Log"
      parseOptions(tail)
    case "-both" :: tail =>
      opParams.mainEncoding = "Both"
      parseOptions(tail)
    case "-order" :: tail =>
      opParams.mainEncoding = "Order"
      parseOptions(tail)
    case "-ext" :: method :: tail => opParams.extEncoding = Some(method)
      parseOptions(tail)
    case "-dist" :: n :: tail => opParams.dist = n.toInt
      parseOptions(tail)
    case _ => arguments
  }

  def showOptions: Unit = {
    println("\t-h\t\t\t\t\t\t\t\t\t: show this help")
    println("\t-keep\t\t\t\t\t\t\t\t: keep cnf/out file")
    println("\t-reduce <method>\t\t\t: binAll (default), binExcept, seq")
    println("\t-solver <path>\t\t\t\t: set solver cmd")
  }

  /**
   * Scans every MANIFEST.MF visible to the class loader and returns the first
   * Implementation-Version found. Any error while reading prints a message and exits with status
   * 1. If no manifest has the attribute, the fallback string is returned.
   */
  def getVersion: String = {
    val resources = getClass.getClassLoader.getResources("META-INF/MANIFEST.MF")
    while (resources.hasMoreElements) try {
      val in = resources.nextElement.openStream
      val mf = try new Manifest(in) finally in.close
      val atts = mf.getMainAttributes
      if (atts.getValue("Implementation-Version") != null) {
        return atts.getValue("Implementation-Version")
      }
    } catch {
      case _: Throwable =>
        println("Error is happen when reading MANIFEST.MF")
        sys.exit(1)
    }
    "UNKNOWN-VERSION"
  }

  def run(args: Array[String]): Unit = {
    // Exactly one leftover argument, the input file, is required, and `-h` must not be set;
    // otherwise usage is printed and the process exits. The `None` only satisfies the type.
    val input: Option[String] = parseOptions(args.toList) match {
      case file :: Nil if !opParams.help => Some(file)
      case _ => println(s"Something wrong in arguments: ${args.mkString(" ")}")
        println("Usage: java -cp scop.jar fun.scop.launcher.XCSP18Solver [options] [inputFile]")
        showOptions
        System.exit(1); None
    }
    val mapleR = """.*MapleCOMSPS.*""".r
    val syrupR = """.*syrup.*""".r
    // Short solver label for the banner; for example, Some("/opt/bin/glucose") gives "glucose",
    // and any path containing "syrup" gives "glucose-syrup".
    val soln : String = opParams.solver match {
      case Some(mapleR()) => "MapleCOMSPS"
      case Some(syrupR()) => "glucose-syrup"
      case Some(s) => s.split('/').last.trim
      case None => "No-Solver-"
    }
    val version = getVersion
    println()
    println(s"scop ${opParams.mainEncoding.toLowerCase}+$soln ($version)")
    println("(Encoding Process)")
    println()
    Logger.start
    try {
      val inputFile = input.get
      /* ***  Parsing an XCSP file  *** */
      fine("Parsing Begin")
      val xcspFile = new File(inputFile)
      val shortFileName = inputFile.split('/').last
      val parser = new XCSP3Parser()
      val csp: fun.scop.csp.CSP = parser.parse(xcspFile)
      fine("Parsing End")
      fine(csp.stats)
      memStatus
      mark("Parse")

      fine("Constraint Name Generate Begin")
      // Sorted constraint names joined by colons; the STATISTICS lines use this string to identify
      // the instance.
      val clss = csp.getAllCtrNames.toSeq.sorted.mkString(":")
      fine(s"Ctr:${input.get},${clss}")
      fine("Constraint Name Generate End")
      memStatus
      mark("CtrName")

      fine("CSP to CSPinCNF Begin")
      val tr = new TranslatorOrd
      // An empty domain found during translation proves unsatisfiability, so the run reports
      // UNSATISFIABLE and exits with status 0.
      val cnf = try  {
        tr.transCSPtoCSPinCNF(csp)
      } catch {
        case e: ScopEmptyDomainFound => {
          info("===========================================")
          info("Empty domain is detected while CSP to CSPinCNF.")
          info("===========================================")
          interruptedByEmptyClause("UNSATISFIABLE")
          sys.exit(0)
        }
      }
      var cspInCNF0 = cnf
      val (nofVars, nofClause, mdp, mds, mcl, mat, ddp, dds, dcl, aat, largeDpStats) = CSPinCNF.getStats(cspInCNF0)
      val ldp = largeDpStats.keys.toSeq.sorted.reverse.map(key=> key + ":" + largeDpStats(key)).mkString(";")
      // Weighted sum over `largeDpStats` (key × count); for example, {3→10, 100→2} gives 30 + 200
      // = 230.
      val ClauseEstimate = (largeDpStats.keys.toSeq.map(i => i * largeDpStats(i))).sum
      fine(s"STATISTICS1:${input.get},${clss},${nofVars},${nofClause},${mdp},${mds},${mcl},${mat},${ddp},${dds},${dcl},${aat},${ldp}")
      info("==========================================")
      if (opParams.mainEncoding == "Both") info("Both Encoding selects:")
      // Resolves "Both" to one encoding: an estimate of at least 500000 picks Log; otherwise `mcl`
      // ≤ 1 or `mds` ≥ 10000 picks Log, and anything else picks Order. Afterwards `mainEncoding`
      // is only Log or Order, which the encoder match below relies on.
      opParams.mainEncoding = opParams.mainEncoding match {
        case "Log" => "Log"
        case "Both" if ClauseEstimate >= 500000 => "Log"
        case "Both" => if ( mcl <=1) "Log" else if (mds >= 10000) "Log" else "Order"
        case "Order" => "Order"
      }
      info(opParams.mainEncoding)
      info("==========================================")
      val cspInCNF = tr.transCSPinCNFtoCSPinCNF(cspInCNF0)
      // Drops references to the constraints and the first CSPinCNF so they can be collected before
      // the memory-heavy stages; `csp.vars` is still read at export, so `csp` itself is kept.
      csp.ctrs=null
      cspInCNF0=null
      fun.scop.encode.transExtensionWithMdd.clear // clear the cache table.
      fine("CSP to CSPinCNF End")
      fine(cspInCNF.stats)
      memStatus
      if (cspshow) always(cspInCNF.show)
      mark("CSPInCNF")

      // preprocessing for cspInCNF
      try {
        fine("CSPinCNF Propagation Begin")
        // With no `-preprop`, loop propagation is used. Any other method name throws
        // `ScopException`, which the outer catch reports as UNSUPPORTED.
        val (rmValues, rmLits, rmCs) = opParams.propagation match {
          case Some("loop") => cspInCNF.propagateLoop
          case Some("queue") => cspInCNF.propagateQueue
          case None => cspInCNF.propagateLoop
          case _ => throw new ScopException("Error: preprop should be loop or queue")
        }
        fine(s"$rmValues values, $rmLits unsatisfiable literals, and $rmCs valid clauses are removed")
        fine("CSPinCNF Propagation End")
        fine(cspInCNF.stats)
        memStatus
        if (cspshow) always(cspInCNF.show)
        mark("Propagation")
      } catch {
        case e: ScopEmptyClauseFound => {
          info("===========================================")
          info("Empty clause is detected while propagation.")
          info("===========================================")
          interruptedByEmptyClause("UNSATISFIABLE")
          sys.exit(0)
        }
      }

      fine("Simplify CSPinCNF Begin")
      tr.simplify(cspInCNF)
      fine("Simplify CSPinCNF End")
      fine(cspInCNF.stats)
      memStatus
      if (cspshow) always(cspInCNF.show)
      mark("Simplify")

      fine("Calculate Precise Domain Begin")
      val rmValuesByRecalc = tr.reCalcPreciseDomain
      fine(s"$rmValuesByRecalc values are removed by re-calculation")
      fine("Calculate Precise Domain End")
      fine(cspInCNF.stats)
      memStatus
      if (cspshow) always(cspInCNF.show)
      mark("PreciseDomCalculation")

      /* ***  Convert to SAT solver  *** */
      fine("CSPinCNF to SatSolver Begin")
      val launchCMD =
        (opParams.solver, opParams.solverOption) match {
          case (Some(s), Some(o)) => s + " " + o
          case (Some(s), None) => s
          case (None, Some(o)) => defaultSolver + " " + o
          case (None, None) => defaultSolver
        }
      // Without `-cnf`, the name is built from the temp directory, the input file name and the
      // process id taken from the "pid@host" runtime name. For example, "/tmp", "foo.xml" and pid
      // 1234 give "/tmp/foo.xml-scop-1234.cnf".
      val cnfName = if (opParams.fname.isDefined) {
        opParams.fname
      } else {
        Some(
          opParams.tmpDir + "/" +
            shortFileName + "-scop-" +
            ManagementFactory.getRuntimeMXBean.getName.split("@").head +
            ".cnf")
      }
      val satSolver = new ExtSatSolver(launchCMD, true, cnfName)
      (opParams.mainEncoding) match {
        case "Order" => OrderEncode(cspInCNF, satSolver)
        case "Log" => LogEncode(cspInCNF, satSolver)
      }
      fine(s"Launch Command will be: $launchCMD")
      fine("CSPinCNF to SatSolver End")
      memStatus
      mark("DIMACS")
      // Second statistics pass, over the final CSPinCNF, for comparison with STATISTICS1.
      val (nofVars2, nofClause2, mdp2, mds2, mcl2, mat2, ddp2, dds2, dcl2, aat2, largeDpStats2) = CSPinCNF_Ge.getStats(cspInCNF)
      val ldp2 = largeDpStats2.keys.toSeq.sorted.reverse.map(key=> key + ":" + largeDpStats2(key)).mkString(";")
      fine(s"STATISTICS2:${input.get},${clss},${nofVars2},${nofClause2},${mdp2},${mds2},${mcl2},${mat2},${ddp2},${dds2},${dcl2},${aat2},${ldp2}")
      // Called after encoding so that the CNF file is complete before its path goes into the
      // export.
      satSolver.completeFile
      fine(satSolver.stats)

      fine(s"Export Begin")
      // Only non-auxiliary variables are exported.
      val expVars: IndexedSeq[Var] = csp.vars.filter(_.aux == false)
      var expLogVar2S: Map[Var, LogEncode.PbSum] = Map()
      var expBools: HashSet[BoolVar] = HashSet()
      var expLogVar2D: Map[BoolVar, Int] = Map()
      // A non-empty log map means the log encoding ran. Each exported variable is then mapped to
      // its pseudo-Boolean sum, and each Boolean in those sums is mapped to its DIMACS id.
      if (LogEncode.var2dimacs.nonEmpty) {
        expVars.foreach(x => {
          expLogVar2S += (x -> LogEncode.intVar2pbSum(x))
          expBools ++= LogEncode.intVar2pbSum(x).axs.map(_._2.boolVar).toSet
        })
        expBools.foreach(x => {
          expLogVar2D += (x -> LogEncode.var2dimacs(x.v))
        })
      }
      var expOrdVar2D: Map[Var, Int] = Map()
      // Likewise, a non-empty order map means the order encoding ran, and each exported variable
      // is mapped to its DIMACS id there.
      if (OrderEncode.var2dimacs.nonEmpty) {
        expVars.foreach(x => {
          expOrdVar2D += (x -> OrderEncode.var2dimacs(x))
        })
      }
      val export = InternalState(
        opParams.createInstance,
        expLogVar2D,
        expLogVar2S,
        expOrdVar2D,
        cnfName.get,
        expVars,
        launchCMD
      )
      // Requires `-serialFile`; without it, `get` throws and the outer catch reports UNSUPPORTED.
      val file = new File(opParams.serialFile.get)
      val oos = new ObjectOutputStream(new FileOutputStream(file))
      oos.writeObject(export)
      oos.flush()
      oos.close()
      fine(s"Export to ${opParams.serialFile.get}")
      fine(s"Export End")
      fine(s"Export File Size: " + s"%.2f".format(file.length().toDouble / 1024 / 1024) + " MB")

      // Prints the timing line with STOP-AFTER(DIMACS) when every stage completed.
      done
      Logger.end
    } catch {
      // Any failure, Scop-specific or not, is logged with its stack trace and reported as
      // UNSUPPORTED, and the process exits with status 1.
      case e: ScopException => error(e.toString); e.getStackTrace.foreach(i => error(i.toString))
        interrupted("UNSUPPORTED")
        sys.exit(1)
      case e => error(e.toString); e.getStackTrace.foreach(i => error(i.toString))
        interrupted("UNSUPPORTED")
        sys.exit(1)
    }
  }
}

object XCSP18Encode {
  /**
   * Entry point: constructing the encoder installs the signal handlers before `run` starts.
   */
  def main(args: Array[String]): Unit = {
    val encoder = new XCSP18Encode()
    encoder.run(args)
  }
}
