package fun.scop.csp

/** Values of variables, read by `value` and `isSat`. */
case class Assignment(inst: Instantiation) {
  private[this] val map: Map[Var, Int] = inst.vars.zip(inst.values).toMap

  def apply(x: Var): Int = map(x)

  /** One `name = value` line a variable. */
  def showString: Seq[String] = inst.vars.map(x => s"$x = ${map(x)}")
}
