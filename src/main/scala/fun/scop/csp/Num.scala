/*
 * A constant Int term: its value, lower and upper bounds, and text are all that number, and
 * substitution leaves it unchanged.
 */
package fun.scop.csp

/** Numbers */
case class Num(num: Int) extends Term with NumOrVar {
  val allTermSet = Set(this: Term)
  override def value(a: Assignment): Int = num
  override def lb = num
  override def ub = num
  override def toString = num.toString
  override def replaceWith(var2var: Map[NumOrVar, NumOrVar]): Num= this
}
