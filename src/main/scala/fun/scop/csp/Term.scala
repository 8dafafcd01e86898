package fun.scop.csp

/** The root for all numerical terms and constraints. */
abstract class Term extends Expr {

  /**
   * Operators only build expression nodes; nothing is computed until value is called. Each Int
   * overload wraps the constant in Num, so x + 3 is Add(x, Num(3)).
   */
  def unary_- = Neg(this)
  def +(x: Term) = Add(this, x)
  def +(a: Int) = Add(this, Num(a))
  def -(x: Term) = Sub(this, x)
  def -(a: Int) = Sub(this, Num(a))
  def *(x: Term) = Mul(this, x)
  def *(a: Int) = Mul(this, Num(a))
  def /(x: Term) = Div(this, x)
  def /(a: Int) = Div(this, Num(a))
  def %(x: Term) = Mod(this, x)
  def %(a: Int) = Mod(this, Num(a))
  def max(x: Term) = Max(this, x)
  def max(a: Int) = Max(this, Num(a))
  def min(x: Term) = Min(this, x)
  def min(a: Int) = Min(this, Num(a))

  /** Node equality */
  def ===(x: Term) = Eq(List(this, x))
  /**
   * Equality builds an n-ary Eq over a list, unlike the binary Ne built by !==.
   */
  def ===(a: Int) = Eq(List(this, Num(a)))
  def !==(x: Term) = Ne(this, x)
  def !==(a: Int) = Ne(this, Num(a))
  def <=(x: Term) = Le(this, x)
  def <=(a: Int) = Le(this, Num(a))
  def <(x: Term) = Lt(this, x)
  def <(a: Int) = Lt(this, Num(a))
  def >=(x: Term) = Ge(this, x)
  def >=(a: Int) = Ge(this, Num(a))
  def >(x: Term) = Gt(this, x)
  def >(a: Int) = Gt(this, Num(a))

  /** Set of child nodes contained in a node. */
  val allTermSet: Set[Term]

  /**  Evaluates the value of a node. */
  def value(assignment: Assignment): Int

  /**  Get the set of nodes contained in a list of nodes. */
  def s2set(ts: Seq[Term]): Set[Term] = ts.flatMap(_.allTermSet).toSet

  /**  Get the set of nodes contained in a list of lists of nodes. */
  def ss2set(ts: Seq[Seq[Term]]): Set[Term] = ts.flatMap(_.flatMap(_.allTermSet)).toSet

  /** Replaces the terms in a node according to some mapping. */
  def replaceWith(var2var: Map[NumOrVar, NumOrVar]): Term

  /** Tests if the term is an integer variable. */
  val isIntVar: Boolean = false

  /** Tests if the term is an integer. */
  val isNum: Boolean = false

  /** Set of variables contained in a node. */
  lazy val variables: Set[Var] = (this.allTermSet - this).flatMap(_.variables)

  /** Set of all types of terms contained in a node, represented by a set of strings. */
  lazy val terms: Set[String] = allTermSet.map(_.getClass.getSimpleName)

  /** Returns a string for predicate construction. */
  def toStrfromTermCtr(pdctPre: String, ts: Term*): String = s"$pdctPre(${ts.mkString(",")})"
  /**
   * Both lists go into one flat argument list, so ("p", [x,y], [1,2]) gives "p(x,y,1,2)". An empty
   * list2 leaves a trailing comma: "p(x,y,)".
   */
  def toStrFromGC (pdctPre: String, list1: Seq[Var], list2: Seq[Int]): String =
    s"$pdctPre(${list1.mkString(",")},${list2.mkString(",")})"
}
