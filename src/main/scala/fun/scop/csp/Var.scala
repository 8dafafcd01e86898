package fun.scop.csp

import fun.scop.ScopEmptyDomainFound

/**
 * An integer variable. Its name and indices identify it: `Var("x", d)("2", "3")` is `x[2][3]`.
 * The domain is mutable; it travels with the variable when serialized.
 */
class Var(val name: String, val indices: Seq[String] = Nil) extends Term with NumOrVar with Serializable {
  private var dom: IntDomain = _

  /** True for variables made by the translator. */
  var aux: Boolean = false

  /** Set when the domain shrinks; propagation clears it once every clause has seen the change. */
  var isModified: Boolean = false

  val allTermSet: Set[Term] = Set(this)
  override lazy val variables: Set[Var] = Set(this)
  override val isIntVar: Boolean = true

  def getDom: IntDomain = dom

  def setDom(d: IntDomain): Unit = {
    if (dom != null && d.size < dom.size) isModified = true
    dom = d
  }

  def lb: Int = dom.lb
  def ub: Int = dom.ub

  /** Narrows the domain to lb..ub and returns the number of values removed. */
  def bound(lb: Int, ub: Int): Int = {
    val d = dom.bound(lb, ub)
    if (d.isEmpty) throw new ScopEmptyDomainFound(s"$this has no value within $lb..$ub")
    val removed = dom.size - d.size
    if (removed > 0) setDom(d)
    removed
  }

  /** The variable of the same name with more indices and the same domain. */
  def apply(index: String*): Var = {
    val v = new Var(name, indices ++ index)
    v.dom = dom
    v
  }

  def value(a: Assignment): Int = a(this)

  def replaceWith(var2var: Map[NumOrVar, NumOrVar]): Term = var2var.get(this) match {
    case Some(t: Term) => t
    case _ => this
  }

  override def equals(o: Any): Boolean = o match {
    case v: Var => name == v.name && indices == v.indices
    case _ => false
  }

  override def hashCode: Int = (name, indices).##

  override def toString: String = name + indices.map("[" + _ + "]").mkString
}

object Var {
  def apply(name: String, dom: IntDomain): Var = {
    val v = new Var(name)
    v.setDom(dom)
    v
  }
}
