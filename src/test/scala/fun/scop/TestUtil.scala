package fun.scop

import fun.scop.csp._
import fun.scop.encode.{Encoder, OrderEncode}
import fun.scop.sat.Sat4j
import fun.scop.translator.TranslatorOrd

import java.io.{ByteArrayOutputStream, File, PrintWriter}

/** Shared by the tests: solving in-process, brute force, instance files and launcher runs. */
object TestUtil {
  /** The SAT variables that fix the value of x in the order encoding. */
  def orderCodes(x: Var): Seq[Int] = {
    val base = OrderEncode.var2dimacs(x)
    base until base + x.getDom.size - 1
  }

  /**
   * Every solution of csp over vars: translated as XCSP18Encode does, encoded into Sat4j, each
   * model blocked on the codes of vars.
   */
  def solutions(csp: CSP, vars: Seq[Var], encoder: Encoder = OrderEncode, codes: Var => Seq[Int] = orderCodes,
                preprop: String = "loop"): Set[Seq[Int]] = {
    val tr = new TranslatorOrd
    val cnf = tr.transCSPinCNFtoCSPinCNF(tr.transCSPtoCSPinCNF(csp))
    try { if (preprop == "loop") cnf.propagateLoop else cnf.propagateQueue }
    catch { case _: ScopEmptyClauseFound => return Set.empty }
    tr.simplify(cnf)
    tr.reCalcPreciseDomain
    val sat = Sat4j()
    encoder(cnf, sat)
    var found = Set.empty[Seq[Int]]
    while (sat.solve.contains(true) && found.size < 10000) {
      val model = encoder.modelOf(sat)
      found += vars.map(encoder.decode(_, model))
      sat.addClause(vars.flatMap(codes).map(v => -sat.model(v)))
    }
    found
  }

  /** Every assignment of vars' domains that satisfies ok. */
  def bruteForce(vars: Seq[Var])(ok: Map[Var, Int] => Boolean): Set[Seq[Int]] =
    vars.foldLeft(Seq(Seq.empty[Int]))((acc, x) => for (vs <- acc; v <- x.getDom.valueList) yield vs :+ v)
      .filter(vs => ok(vars.zip(vs).toMap)).toSet

  /** A CSP of vars and cs. */
  def csp(vars: Seq[Var], cs: Ctr*): CSP = {
    val c = new CSP
    vars.foreach(c.addVar)
    cs.foreach(c.addCtr)
    c
  }

  /** A temporary file holding text. */
  def file(text: String, suffix: String = ".xml"): File = {
    val f = File.createTempFile("scop", suffix)
    f.deleteOnExit()
    val w = new PrintWriter(f)
    w.write(text)
    w.close()
    f
  }

  /** An XCSP3 instance of these variables and constraints. */
  def xcsp(variables: String, constraints: String): File =
    file(s"""<instance format="XCSP3" type="CSP"><variables>$variables</variables><constraints>$constraints</constraints></instance>""")

  /** The org.sat4j launcher, as a -solver command. */
  lazy val sat4jCommand: String =
    "java -cp " + new File(classOf[org.sat4j.BasicLauncher[_]].getProtectionDomain.getCodeSource.getLocation.toURI).getPath +
      " org.sat4j.BasicLauncher"

  /** Runs a main class in a new JVM and returns its output. */
  def run(mainClass: String, args: String*): String = {
    val cmd = Seq("java", "-cp", System.getProperty("java.class.path"), mainClass) ++ args
    val p = new ProcessBuilder(cmd: _*).redirectErrorStream(true).start()
    val out = new ByteArrayOutputStream
    p.getInputStream.transferTo(out)
    p.waitFor()
    out.toString
  }

  /** Encodes then solves an XCSP3 file through the two launchers; returns both outputs. */
  def encodeAndSolve(instance: File, options: String*): (String, String) = {
    val ser = File.createTempFile("scop", ".ser")
    val enc = run("fun.scop.launcher.XCSP18Encode", Seq("-solver", sat4jCommand, "-serialFile", ser.getPath) ++ options :+ instance.getPath: _*)
    val sol = if (enc.linesIterator.exists(_.startsWith("s "))) "" else run("fun.scop.launcher.XCSP18Solve", ser.getPath)
    ser.delete()
    (enc, sol)
  }

  /** name -> value of the `v <list>` and `v <values>` lines of a solution. */
  def values(out: String): Map[String, Int] = {
    val lines = out.linesIterator.toSeq
    def inner(tag: String) = lines.find(_.contains(s"<$tag>")).get.replaceAll(".*<" + tag + ">", "").replaceAll("</.*", "").trim.split("\\s+").toSeq
    inner("list").zip(inner("values").map(_.toInt)).toMap
  }
}
