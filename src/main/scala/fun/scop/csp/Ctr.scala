package fun.scop.csp

/** The root for all constraints. */
abstract class Ctr extends Term {

  /**
   * Scala ranks operators by their first character, so ==> binds tighter than &&: a && b ==> c
   * parses as a && (b ==> c).
   */
  def unary_! = Not(this)
  def &&(c: Ctr) = And(this, c)
  def ||(c: Ctr) = Or(this, c)
  def ==>(c: Ctr) = Imp(this, c)
  /**
   * Reversed implication: a <== b builds Imp(b, a).
   */
  def <==(c: Ctr) = Imp(c, this)
  def ^(c: Ctr) = Xor(this, c) 
  def <==>(c: Ctr) = Iff(this, c)

  /** Replaces the variables in a constraint according to some mapping. */
  def replaceWith(var2var: Map[NumOrVar, NumOrVar]): Ctr

  /**  Tests if a constraint is satisfied by some assignment of values to variables. */
  def isSat(assignment: Assignment): Boolean

  /** Evaluates the value of a constraint. */
  override def value(assignment: Assignment): Int = if (isSat(assignment)) 1 else 0

  /**  Computes bounds for a variable in a constraint. */
  def getBound(x: Var): Option[(Int, Int)] = ???

  /** Check if the constraint is unsatisfiable. */
  def isUnsatisfiable: Boolean = ???

  /** Check if the constraint is valid. */
  def isValid: Boolean = ???
}
