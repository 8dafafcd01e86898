package fun.scop.launcher

/** The options of XCSP18Encode and XCSP18Solve. */
object opParams {
  var help: Boolean = false
  var solver: Option[String] = None
  var solverOption: Option[String] = None
  /** Solver flags chosen by `-solverOption mapleTune01`. */
  val mapleTune01: List[String] = List("-no-luby", "-rinc=1.5", "-phase-saving=0", "-rnd-freq=0.02")
  var keep: Boolean = false
  var fname: Option[String] = None
  var tmpDir: String = "/tmp"
  var propagation: Option[String] = None
  var encodeOnly: Boolean = false
  var mainEncoding: String = "Order"
  var extEncoding: Option[String] = None
  var dist: Int = 0
  var serialFile: Option[String] = None
  var resultDone: Boolean = false

  /** The values the solving step needs back. */
  def createInstance: opParamsSave = opParamsSave(mainEncoding, solver, solverOption, extEncoding, keep)

  def readInstance(s: opParamsSave): Unit = {
    mainEncoding = s.mainEncoding
    solver = s.solver
    solverOption = s.solverOption
    extEncoding = s.extEncoding
    keep = s.keep
  }
}
