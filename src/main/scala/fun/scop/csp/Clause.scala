package fun.scop.csp

import fun.scop.ScopEmptyClauseFound

import scala.collection.immutable.HashSet

//Clause with lazy data structure
case class Clause[T <: Ctr](var cs: Seq[T]) extends IntCtr {

  val allTermSet: Set[Term] = s2set(cs) + this

  def isSat(a: Assignment): Boolean = {
    cs exists { x => x.isSat(a) }
  }

  def replaceWith(var2var: Map[NumOrVar, NumOrVar]): Clause[T] = {
    new Clause(cs map { c => c.replaceWith(var2var) }).asInstanceOf[Clause[T]]
  }

  override def toString: String = toStrfromTermCtr(productPrefix, cs: _*)

  // Lazy parameters
  private[this] var commonVariables: Option[Set[Var]] = None

  var isModifiedCache: Option[Boolean] = None

  var isClean = false

  // Lazy methods

  //Get common variables
  //Lazy algorithm
  def getCommonVariables: Option[Set[Var]] = {
    // A literal with no variables makes the result an empty set, but the cache is left None, so
    // the scan repeats on each call. An empty clause yields None.
    if (commonVariables.isEmpty && cs.size > 0) {
      cs foreach {
        lit =>
          val vs = lit.variables
          if (vs.isEmpty) {
            // lit is of form : (a = a)
            commonVariables = None
            return Some(Set.empty[Var])
          }
          if (commonVariables.isEmpty)
            commonVariables = Some(lit.variables)
          else
            commonVariables = Some(commonVariables.get intersect lit.variables)
      }
      if (commonVariables.isEmpty) {
        commonVariables = Some(Set.empty[Var])
      }
    }
    commonVariables
  }

  //Whether the clause is modified
  //Lazy algorithm
  def isModified: Boolean = {
    isModifiedCache match {
      case Some(true) => true
      case Some(false) => false
      case None =>
        // The scan result is not cached. Only propagate (false) and removeFalseLit (true) fill the
        // cache.
        cs foreach {
          lit =>
            if (lit.variables.isEmpty)
              //a=a
              return true
            lit.variables foreach {
              v => if (v.isModified) return true
            }
        }
        false
    }
  }

  //Enforces bounds consistency on a clause by computing the min and max value for each common variables
  //Return (number of literal deleted, HashSet of variable modified)
  def propagate: (Int, HashSet[Var]) = {
    // Guards the .get below, since getCommonVariables is None for an empty clause.
    if (cs.size == 0)
      return (0, HashSet.empty)
    var count: Int = 0
    var vars = HashSet.empty[Var]
    getCommonVariables.get foreach {
      x =>

        var bound: Option[(Int, Int)] = None
        cs foreach {
          lit =>
            val bs: Option[(Int, Int)] = lit.getBound(x)
            if (bs.isDefined) {
              if (bound.isEmpty) bound = bs
              else bound = Some((math.min(bound.get._1, bs.get._1), math.max(bound.get._2, bs.get._2)))
            }
        }

        //If defined then the clause has non common variables
        if (bound.isDefined) {
          if (x.getDom.lb < bound.get._1 || x.getDom.ub > bound.get._2) {
            val lb = math.max(x.getDom.lb, bound.get._1)
            val ub = math.min(x.getDom.ub, bound.get._2)

            // An empty intersection leaves the domain untouched.
            if (lb <= ub) {
              count = count + x.bound(lb, ub)
              vars += x
            }
          }
        }
    }
    // Common variables were just propagated, so later isModified checks return false until
    // removeFalseLit sets the cache.
    isModifiedCache = Some(false)
    (count, vars)
  }

  //Differs from propagate only in that isClean is set to true at the end
  def propagateForAC3: (Int, HashSet[Var]) = {
    if (cs.size == 0)
      return (0, HashSet.empty)
    var count: Int = 0
    var vars = HashSet.empty[Var]

    getCommonVariables.get foreach {
      v =>

        var bound: Option[(Int, Int)] = None
        cs foreach {
          lit =>
            val bs: Option[(Int, Int)] = lit.getBound(v)
            if (bs.isDefined) {
              if (bound.isEmpty) bound = bs
              else bound = Some((math.min(bound.get._1, bs.get._1), math.max(bound.get._2, bs.get._2)))
            }
        }

        //If defined then the clause has non common variables
        if (bound.isDefined) {
          if (v.getDom.lb < bound.get._1 || v.getDom.ub > bound.get._2) {
            val lb = math.max(v.getDom.lb, bound.get._1)
            val ub = math.min(v.getDom.ub, bound.get._2)

            if (lb <= ub) {
              count = count + v.bound(lb, ub)
              vars += v
            }
          }
        }
    }

    // Only this flag differs from propagate. isModifiedCache is left as it was.
    isClean = true
    // false for all common variables
    //This means no other common variables propagation
    //Except the case where :
    //1. Common variables changed
    //2. A new clause was added
    //3. A variable modified

    (count, vars)
  }

  def removeFalseLit: Int = {
    var count: Int = 0
    var i = 0
    while (i < cs.size) {
      if (cs(i).isUnsatisfiable) {
        // i stays put because the next literal shifts into slot i. The common-variable cache is
        // dropped since the literal set changed.
        cs = cs diff List(cs(i))
        count = count + 1
        commonVariables = None
        isModifiedCache = Some(true)
      } else i = i + 1
      // Removing the last literal leaves the clause unsatisfiable, so this is reported as an
      // error.
      if (cs.size == 0)
        throw new ScopEmptyClauseFound("Empty Clause Found.")
    }
    count
  }

  override def isValid: Boolean = {
    cs exists { x => x.isValid }
  }

  override def isUnsatisfiable: Boolean = {
    // An empty clause counts as unsatisfiable and never as valid.
    cs forall { x => x.isUnsatisfiable }
  }

}
