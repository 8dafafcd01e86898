package fun.scop.encode

import fun.scop.csp.Var

/** Names of the DIMACS literals of both encoders. */
object HyOL {
  /** x = sum(a * bit) + b, the shape of LogEncode.PbSum in a type of its own. */
  case class PbSum(axs: Seq[(Int, LogEncode.PbLit)], b: Int)

  /** The CSP literal behind a DIMACS literal, such as `x<=3` or `-x<=3`; else the number. */
  def naming(lit: Int): String = {
    val v = math.abs(lit)
    val sign = if (lit < 0) "-" else ""
    val order = OrderEncode.var2dimacs.collectFirst {
      case (x, base) if base <= v && v < base + x.getDom.size - 1 => s"$sign$x<=${x.getDom.valueList(v - base)}"
    }
    def log = LogEncode.var2dimacs.collectFirst { case (b: Var, code) if code == v => s"$sign$b" }
    order.orElse(log).getOrElse(lit.toString)
  }
}
