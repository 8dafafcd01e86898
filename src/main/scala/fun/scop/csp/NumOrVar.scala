package fun.scop.csp

/** A number or a variable: the keys and values of every replaceWith map. */
trait NumOrVar {
  def lb: Int
  def ub: Int
}
