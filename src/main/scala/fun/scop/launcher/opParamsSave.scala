package fun.scop.launcher

/** The options saved in the serial file for the solving step. */
case class opParamsSave(mainEncoding: String, solver: Option[String], solverOption: Option[String],
                        extEncoding: Option[String], keep: Boolean)
