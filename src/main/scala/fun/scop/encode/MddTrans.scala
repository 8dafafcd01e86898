/*
 * Turns a table constraint into logical constraints by way of a multi-valued decision diagram; the
 * table lists allowed or forbidden tuples and may mark wildcard entries with STAR_INT. apply first
 * narrows domains for support tables and tries a direct range encoding for binary ones. It then
 * builds a reduced diagram from the lexicographically sorted table with mddify or mddify2, and
 * caches it in mddDataBase when the constraint has a groupId. The diagram is encoded either as
 * clauses over its paths into MddFalse (mdd2clause) or with one auxiliary boolean per inner node
 * (mdd2ctr), chosen from the extEncoding option or the table kind. updateBranch mutates MddNode
 * objects while the diagram is built, and they are only read afterwards.
 */
package fun.scop.encode

import fun.scop.csp._
import fun.scop._
import fun.scop.launcher.Logger
import fun.scop.launcher.opParams
import fun.scop.translator.TranslatorOnLSum

import scala.collection.immutable.HashSet

/**
 * The path counters sum over every branch without sharing, so a subdiagram reached by several
 * paths is counted once per path. For a node whose values 1, 2, 3 lead to TRUE, FALSE, FALSE,
 * calcTruePath is 1 and calcFalsePath is 2. collectHash gathers the fixedHash of every node
 * reached below the caller, so its size measures the distinct nodes there.
 */
sealed abstract class Mdd {
  val isTerminal: Boolean
  val fixedHash: Int
  def calcFalsePath: Int
  def calcTruePath: Int
  def collectHash: Set[Int]
}
case object MddTrue extends Mdd {
  val isTerminal: Boolean = true
  val fixedHash = hashCode()
  def collectHash: Set[Int] = Set(fixedHash)
  override def calcFalsePath: Int = 0
  override def calcTruePath: Int = 1
  override def toString = "TRUE"
}
case object MddFalse extends Mdd {
  val isTerminal: Boolean = true
  val fixedHash = hashCode()
  def collectHash: Set[Int] = Set(fixedHash)
  override def calcFalsePath: Int = 1

  override def calcTruePath: Int = 0
  override def toString = "FALSE"
}
/**
 * Inner node testing the variable at position varIndex of the constraint's scope. branch maps each
 * value to its child, and sortedBranchValues fixes the ascending order in which values are
 * visited. As a case class, its equality and hashCode cover the current branch map, and the
 * reduction tables rely on that.
 */
case class MddNode(varIndex: Int, private var branch: Map[Int, Mdd], sortedBranchValues: Seq[Int]) extends Mdd {
  val isTerminal: Boolean = false
  /**
   * Computed from the case-class hash on first access, so it reflects the branch map at that
   * moment and stays fixed through any later updateBranch.
   */
  override lazy val fixedHash = hashCode()
  /**
   * A value whose child is a non-terminal node, or -1 when none is known, so that
   * allBranchesAreTerminal needs no scan.
   */
  private[this] var watchedNonTerminal = -1
  private[this] var intervalBranchesCache: Option[Seq[(Int, Int)]] = None
  /**
   * Includes the hashes of this node's children and of all deeper nodes, but not this node's own
   * hash; a shared subdiagram is traversed once per path to it.
   */
  def collectHash: Set[Int] = branch.values.flatMap(_.collectHash).toSet ++ branch.values.map(_.fixedHash).toSet
  def calcFalsePath: Int = branch.values.map(_.calcFalsePath).sum
  def calcTruePath: Int = branch.values.map(_.calcTruePath).sum
  def getBranch: Map[Int, Mdd] = branch
  /**
   * Keeps watchedNonTerminal current before storing the child. When the watched value is
   * overwritten with a terminal, another value with a non-terminal child is searched for. The
   * search excludes value because branch still holds its old child at that point. Example: with
   * values 1..3, 2 watched and 3 non-terminal, updateBranch(2, MddTrue) moves the watch to 3.
   */
  def updateBranch(value: Int, mdd: Mdd): Unit = {
    if (watchedNonTerminal == -1 && !mdd.isTerminal) { watchedNonTerminal = value }
    if (value == watchedNonTerminal && mdd.isTerminal) { watchedNonTerminal = sortedBranchValues.find(i => i != value && !branch(i).isTerminal).getOrElse(-1) }
    branch += value -> mdd
  }
  def allBranchesAreTerminal: Boolean = watchedNonTerminal == -1
  private[this] def indent(n: Int) = Seq.fill[String](n)("  ").mkString
  override def toString: String =
    ((if (varIndex == 0) "RootMdd" else "MDD") + "\n" +
      branch.keys.toSeq.sorted.map(key => s"${indent(varIndex)} - $key ${branch(key)}").mkString("\n"))
  /**
   * Groups consecutive entries of vlist whose children are equal into (first, last) pairs; values
   * missing from branch count as MddFalse. Example: vlist [1,2,3,5] with 1 and 2 going to A and 3
   * and 5 going to B gives (1,2),(3,5). vlist must be non-empty. The first result is cached and
   * returned for any later vlist.
   */
  def getIntervalBranches(vlist: Array[Int]): Seq[(Int, Int)] = {
    if (intervalBranchesCache.isDefined) { return intervalBranchesCache.get }
    var blist: Seq[(Int, Int)] = Nil
    var previous: Option[(Mdd, Int)] = None
    var i = 0
    while (i < vlist.length) {
      val value = vlist(i)
      val mdd = getBranch.getOrElse(value, MddFalse)
      previous match {
        case None => previous = Some((mdd, value))
        case Some((prevMdd, prevValue)) => {
          if (prevMdd != mdd) {
            blist = (prevValue, vlist(i - 1)) +: blist
            previous = Some((mdd, value))
          }
        }
      }
      i += 1
    }
    // Closes the last open group, which ends at the final entry of vlist.
    blist = (previous.get._2, vlist(vlist.length - 1)) +: blist
    val result = blist.reverse
    intervalBranchesCache = Some(result)
    result
  }
}

/**
 * This state outlives one call: mddDataBase keeps diagrams across constraints, and count is
 * incremented by each apply and used in auxiliary variable names.
 */
case object transExtensionWithMdd {
  private[this] var mddDataBase: Map[(String, Seq[IntDomain]), Mdd] = Map()
  private[this] var count = 0
  /**
   * Table entry meaning any value of that column.
   */
  private[this] val STAR_INT = Int.MaxValue - 1
  private[this] var accumTime = 0L
  def clear: Unit = (mddDataBase = null)
  /**
   * Interval domains give every integer from lb to ub; sparse domains give their listed values.
   */
  private[this] def range(v: Var): Seq[Int] = v.getDom match {
    case _: IntervalDomain => v.getDom.lb to v.getDom.ub
    case _: SparseDomain => v.getDom.valueList
  }
  /**
   * Builds the diagram incrementally from the table sorted lexicographically, inserting each tuple
   * as a path. At position p, where the tuple first exceeds the previous one, no later tuple can
   * extend a sibling branch with a smaller value, so those branches are reduced at once. For
   * conflict tables the terminals swap: unlisted paths end in MddTrue and listed ones in MddFalse.
   */
  private[this] def mddify(ext: ExtCtr): Mdd = {
    // Per domain, holds the initial branch map (every value to terminalReject) and its sorted
    // values. Nodes can share this map because updateBranch replaces a node's own map reference
    // and leaves the shared one unchanged.
    var initMap: Map[(IntDomain), (Map[Int, Mdd], Seq[Int])] = Map()
    // Unique table keyed by variable position and child map, so equal subdiagrams collapse into
    // one canonical node.
    var AlreadyReduced: Map[(Int, Map[Int, Mdd]), Mdd] = Map()

    import ext.xs
    val r = xs.length
    val S = ext.table.sortWith((t1, t2) => cmp(t1, t2))
    val (terminalReject, terminalAccept) = ext match {
      case _: ExtensionSupport => (MddFalse, MddTrue)
      case _: ExtensionConflict => (MddTrue, MddFalse)
    }
    def newMdd(depth: Int): Mdd = {
      if (!initMap.contains(xs(depth).getDom)) {
        val s = range(xs(depth)).sorted
        initMap += xs(depth).getDom -> ((s.map((_, terminalReject)).toMap, s))
      }
      val (branch, sortedseq) = initMap(xs(depth).getDom)
      MddNode(depth, branch, sortedseq)
    }
    val Troot = newMdd(0)
    // Filled with Int.MinValue so the first tuple gets p = 0, unless its first entry is itself
    // Int.MinValue.
    var ThetaPrev = Array.fill[Int](xs.length)(Int.MinValue)
    // Terminals come back unchanged and an already canonical node is looked up. A node whose
    // branches are all terminal is returned as it stands, and any other node is rebuilt by op. op
    // reduces each child and drops those that reduce to MddFalse; readers treat missing values as
    // MddFalse. It returns MddFalse when no child remains, and otherwise the canonical node for
    // the remaining map.
    def mddReduce(T0: Mdd): Mdd =
      T0 match {
        case MddFalse | MddTrue => T0
        case t: MddNode =>
          def op(T: MddNode): Mdd = {
            var B = HashSet[(Int, Mdd)]()
            for (k <- T.sortedBranchValues) {
              val Gk = mddReduce(T.getBranch(k))
              if (Gk != MddFalse) B += ((k, Gk))
            }
            if (B.isEmpty) MddFalse
            else {
              val branch = B.toMap
              if (!AlreadyReduced.contains((T.varIndex, branch)))
                AlreadyReduced += (T.varIndex, branch) -> MddNode(
                  T.varIndex,
                  branch,
                  branch.keys.toSeq.sorted
                )
              AlreadyReduced((T.varIndex, branch))
            }
          }
          if (AlreadyReduced.contains((t.varIndex, t.getBranch))) AlreadyReduced((t.varIndex, t.getBranch))
          else if (t.allBranchesAreTerminal) t
          else op(t)
      }
    // Skips tuples with a value outside its domain and any tuple equal to the last inserted one;
    // sorting makes duplicates adjacent.
    for {
      z <- 0 until S.length
      if isValidTuple(ext.xs, S(z))
      if ((ThetaPrev.toSeq != S(z).toSeq))
    } {
      var T0 = Troot
      val Theta = S(z)
      // first position where the tuple grows over the previous one
      val p = (0 until r).find(j => ThetaPrev(j) < Theta(j)).get
      // Theta sorts after ThetaPrev and differs from it, so the first position where it is larger
      // is where they first differ, and the find above always succeeds.
      var i = 0
      while (i < r) {
        T0 match {
          case node: MddNode =>
            // A child still at terminalReject means this prefix is new. At the last position it
            // gets terminalAccept; elsewhere it gets a fresh node for the next variable.
            if (node.getBranch(Theta(i)) == terminalReject) {
              if (i == r - 1) { node.updateBranch(Theta(i), terminalAccept) }
              else { node.updateBranch(Theta(i), newMdd(i + 1)) }
            }
            if (i == p) {
              // Reduces the siblings below Theta(i), never touching the largest domain value.
              // Example: with values [1,2,3], Theta(p) = 3 reduces the branches of 1 and 2, and
              // Theta(p) = 2 reduces only 1.
              for (k <- node.sortedBranchValues if k < Math.min(node.sortedBranchValues.last, Theta(i))) {
                val reduced = mddReduce(node.getBranch(k))
                if (node.getBranch(k) != reduced) node.updateBranch(k, reduced)
              }
            }
            T0 = node.getBranch(Theta(i))
          // A terminal child ends the walk, and later positions do nothing.
          case _ =>
        }
        i += 1
      }
      ThetaPrev = Theta
    }
    // A final pass reduces every branch the per-tuple steps left untouched, including those at the
    // root.
    mddReduce(Troot)
  }

  /**
   * Same construction as mddify, for starred tables that sort alike whether STAR_INT counts as
   * largest or smallest. Star positions are left out of the path: a node at one fixed position
   * links straight to the node of the next fixed position, so the skipped variables put no
   * condition on that path.
   */
  private[this] def mddify2(ext: ExtCtr): Mdd = {
    var initMap: Map[(IntDomain), (Map[Int, Mdd], Seq[Int])] = Map()
    var AlreadyReduced: Map[(Int, Map[Int, Mdd]), Mdd] = Map()

    import ext.xs
    val r = xs.length
    val S = ext.table.sortWith((t1, t2) => cmp(t1, t2))
    val (terminalReject, terminalAccept) = ext match {
      case _: ExtensionSupport => (MddFalse, MddTrue)
      case _: ExtensionConflict => (MddTrue, MddFalse)
    }
    def newMdd(depth: Int): Mdd = {
      if (!initMap.contains(xs(depth).getDom)) {
        val s = range(xs(depth)).sorted
        initMap += xs(depth).getDom -> ((s.map((_, terminalReject)).toMap, s))
      }
      val (branch, sortedseq) = initMap(xs(depth).getDom)
      MddNode(depth, branch, sortedseq)
    }
    val Troot = newMdd(0)
    var ThetaPrev = Array.fill[Int](xs.length)(Int.MinValue)
    def mddReduce(T0: Mdd): Mdd =
      T0 match {
        case MddFalse | MddTrue => T0
        case t: MddNode =>
          def op(T: MddNode): Mdd = {
            var B = HashSet[(Int, Mdd)]()
            for (k <- T.sortedBranchValues) {
              val Gk = mddReduce(T.getBranch(k))
              if (Gk != MddFalse) B += ((k, Gk))
            }
            if (B.isEmpty) MddFalse
            else {
              val branch = B.toMap
              if (!AlreadyReduced.contains((T.varIndex, branch)))
                AlreadyReduced += (T.varIndex, branch) -> MddNode(
                  T.varIndex,
                  branch,
                  branch.keys.toSeq.sorted
                )
              AlreadyReduced((T.varIndex, branch))
            }
          }
          if (AlreadyReduced.contains((t.varIndex, t.getBranch))) AlreadyReduced((t.varIndex, t.getBranch))
          else if (t.allBranchesAreTerminal) t
          else op(t)
      }
    for {
      z <- 0 until S.length
      if isValidTuple(ext.xs, S(z))
      if ThetaPrev.toSeq != S(z).toSeq
    } {
      var T0 = Troot
      val Theta = S(z)
      // first position where the tuple grows over the previous one
      val p = (0 until r).find(j => ThetaPrev(j) < Theta(j)).get
      // Positions holding a real value, in ascending order.
      val filteredIndices = (0 until r).filter(i => Theta(i) != STAR_INT)
      for (j <- 0 until filteredIndices.size) {
        val i = filteredIndices(j)
        T0 match {
          case node: MddNode if Theta(i) != STAR_INT =>
            // A new child is built for the next non-star position, so newMdd receives that
            // position rather than i + 1.
            if (node.getBranch(Theta(i)) == terminalReject) {
              // if i is a last index that Theta(i) is not STAR_INT
              if (j == filteredIndices.size - 1) { node.updateBranch(Theta(i), terminalAccept) }
              else { node.updateBranch(Theta(i), newMdd(filteredIndices(j + 1))) }
            }
            // Sibling reduction runs only when p is a non-star position.
            if (i == p) {
              for (k <- node.sortedBranchValues if k < Math.min(node.sortedBranchValues.last, Theta(i))) {
                val reduced = mddReduce(node.getBranch(k))
                if (node.getBranch(k) != reduced) node.updateBranch(k, reduced)
              }
            }
            T0 = node.getBranch(Theta(i))
          case _ =>
        }
      }
      ThetaPrev = Theta
    }
    mddReduce(Troot)
  }

  /**
   * Gives each inner node that has more than one interval an auxiliary boolean standing for its
   * subdiagram; the root stands for TRUE. For each interval [lb, ub] leading to child c, one
   * clause says that my together with x in [lb, ub] implies c, and another says that c together
   * with x in [lb, ub] implies my. Returns the conjunction of the kept clauses and the number of
   * memo entries.
   */
  def mdd2ctr(mdd: Mdd, ext: ExtCtr, toLSum: TranslatorOnLSum): (Ctr, Int) = {
    accumTime = 0
    if (Logger.verboseLevel > 2) Logger.debugMessage(s"mdd2ctr is called")
    val xs = ext.xs
    val doms = xs.map(_.getDom.valueList.toArray)
    var cmap: Map[Int, Ctr] = Map()
    var cons = List[Ctr]()

    def makeCtrFromMdd(node: Mdd): Ctr = {
      // Memo keyed by fixedHash, so a node shared by several parents is encoded once and its
      // literal reused.
      if (cmap.contains(node.fixedHash)) return cmap(node.fixedHash)
      node match {
        case MddFalse => {
          cmap += (node.fixedHash -> FALSE)
          FALSE
        }
        case MddTrue => {
          cmap += (node.fixedHash -> TRUE)
          TRUE
        }
        case node: MddNode => {
          val vvlist = node.getIntervalBranches(doms(node.varIndex))
          var blist = vvlist.map { case (lb, ub) => (lb, ub, makeCtrFromMdd(node.getBranch.getOrElse(lb, MddFalse))) }
          // A non-root node with a single interval sends every value to one child, so the child's
          // literal stands for it and no variable is issued.
          val single: Option[Ctr] = if ((node.varIndex != 0) && blist.size == 1) Some(blist.head._3) else None
          if (single.isDefined) {
            cmap += (node.fixedHash -> single.get)
            return single.get
          }

          val myBoolVar: IntCtr = {
            if (node.varIndex == 0) TRUE // remove a boolean var for root node
            else new BoolVar(toLSum.issueAuxVar(ext, Some(BoolDomain), Some(s"${count}_${node.hashCode}")))
          }
          var forM3 = HashSet[Ctr]()
          var forM4 = HashSet[Ctr]()
          for ((lb, ub, childBoolVar) <- blist) {
            /* xs(node.varIndex) is in between lb and ub */
            val lbc =
              if (lb != xs(node.varIndex).getDom.lb)
                Seq(Not(xs(node.varIndex) >= lb))
              else Nil
            val ubc =
              if (ub != xs(node.varIndex).getDom.ub)
                Seq(Not(xs(node.varIndex) <= ub))
              else Nil
            // Skipped when myBoolVar is constant false; the filter strips FALSE and Not(TRUE)
            // literals from the clause.
            if ((myBoolVar != FALSE) && (myBoolVar != Not(TRUE))) {
              cons ::= Or(((lbc ++ ubc) ++ Seq(childBoolVar, !myBoolVar)).filter(l => (l != FALSE) && (l != Not(TRUE))))
              if ((childBoolVar != FALSE) && (childBoolVar != Not(TRUE))) forM4 += childBoolVar
            }
            // The reverse direction, skipped when myBoolVar is TRUE, as it is for the root.
            if ((myBoolVar != TRUE) && (myBoolVar != Not(FALSE))) {
              cons ::= Or(((lbc ++ ubc) ++ Seq(!childBoolVar, myBoolVar)).filter(l => (l != FALSE) && (l != Not(TRUE))))
              if ((childBoolVar != TRUE) && (childBoolVar != Not(FALSE))) forM3 += !childBoolVar
            }
          }
          blist = Nil
          // forM3 yields my or not c1 or not c2 and so on, so my holds when all children hold;
          // forM4 yields not my or c1 or c2 and so on, so my needs some child. Each clause is
          // dropped when a collected literal is constant true, since it would then always hold.
          if ((myBoolVar != TRUE) && forM3.forall(l => (l != TRUE) && (l != Not(FALSE)))) { cons ::= Or(forM3 + myBoolVar) }
          if ((myBoolVar != FALSE) && forM4.forall(l => (l != TRUE) && (l != Not(FALSE)))) { cons ::= Or(forM4 + !myBoolVar) }
          cmap += (node.fixedHash -> myBoolVar)
          myBoolVar
        }
      }
    }
    makeCtrFromMdd(mdd)
    // Restores creation order and keeps only Or clauses without a constant-true literal;
    // duplicates are removed below.
    cons = cons.reverse.filter({
      case TRUE => false
      case Or(cs @ _*) if cs.forall(l => (l != TRUE) && (l != Not(FALSE))) => true
      case _ => false
    })
    if (cons.isEmpty) (TRUE, cmap.size)
    else (And(cons.distinct), cmap.size)
  }

  /**
   * Emits one clause per path into MddFalse. Walking down, consecutive domain values with the same
   * child form a group, and the clause gains literals saying the variable lies outside that group.
   * Example: domain 1..5 with 1 and 2 absent, 3 going to node A, and 4 and 5 going to MddTrue.
   * Group (1,2) gives clause0 plus x < 1 and x > 2, and group (3,3) recurses into A with x < 3 and
   * x > 3. The last group reaches MddTrue and yields only TRUE.
   */
  def mdd2clause(mdd: Mdd, ext: ExtCtr, toLSum: TranslatorOnLSum): (Ctr, Int) = {
    if (Logger.verboseLevel > 2) Logger.debugMessage(s"mdd2clause is called")
    val xs = ext.xs
    // Filled once per node visited; only its size is returned.
    var cmap: Map[Mdd, Seq[Seq[Ctr]]] = Map()
    def makeClauseFromMdd(node: Mdd, clause0: IndexedSeq[Ctr]): Seq[Seq[Ctr]] =
      node match {
        case MddFalse =>
          Seq(clause0)
        case MddTrue =>
          Seq(Seq(TRUE))
        case node: MddNode =>
          val vlist = xs(node.varIndex).getDom.valueList
          var previous: (Mdd, Int) = (node.getBranch.getOrElse(vlist(0), MddFalse), vlist(0))
          var cons: IndexedSeq[Seq[Ctr]] = IndexedSeq()
          var i = 1
          while (i < vlist.size) {
            val value = vlist(i)
            val mddi = node.getBranch.getOrElse(value, MddFalse)
            if (previous._1 != mddi) {
              if (previous._1 != MddTrue) { // When true, no clause is needed.
                val litLB = xs(node.varIndex) < previous._2
                val litUB = xs(node.varIndex) > vlist(i - 1)
                val cs = makeClauseFromMdd(previous._1, clause0 ++ Seq(litLB, litUB))
                cons ++= cs
              }
              previous = (mddi, value)
            }
            i += 1
          }
          // The last group ends at the domain's largest value, so it needs no upper literal.
          val litLB = xs(node.varIndex) < previous._2
          cons ++= makeClauseFromMdd(previous._1, IndexedSeq(litLB) ++ clause0)
          cmap += (node -> cons)
          cons
      }
    val clauses = makeClauseFromMdd(mdd, IndexedSeq())
    // Sequences holding TRUE come from paths into MddTrue and are dropped.
    val cs = clauses.filter(!_.contains(TRUE)).map(Or(_))
    if (cs.isEmpty) (TRUE, cmap.size)
    else (And(cs), cmap.size)
  }

  /**
   * True when a is lexicographically at most b; equal tuples compare true.
   */
  private[this] def cmp(a: Array[Int], b: Array[Int]): Boolean =
    (0 until a.length).find(i => a(i) != b(i)).forall(i => a(i) < b(i))
  /**
   * Like cmp, but STAR_INT orders before every other value. Example: (1,*) precedes (1,0) here but
   * follows it under cmp.
   */
  private[this] def cmpStarAsMin(a: Array[Int], b: Array[Int]): Boolean =
    (0 until a.length).find(i => (a(i) == STAR_INT) != (b(i) == STAR_INT) || (a(i) != b(i))) match {
      case None => true
      case Some(i) =>
        if (a(i) == STAR_INT && b(i) != STAR_INT) true
        else if (a(i) != STAR_INT && b(i) == STAR_INT) false
        else a(i) < b(i)
  }

  /**
   * True when each entry before the first STAR_INT lies in its variable's domain; entries after a
   * star are not checked. Example: with x0 in {1,2}, (1,*,99) passes and (3,0,0) fails.
   */
  private[this] def isValidTuple(xs: Seq[Var], tuple: Array[Int]): Boolean = {
    (0 until tuple.length)
      .find(i => tuple(i) == STAR_INT || !xs(i).getDom.contains(tuple(i)))
      .forall(tuple(_) == STAR_INT)
  }

  /**
   * Runs the whole translation for one table: domain narrowing for support tables, the binary
   * range shortcut, building or reusing the diagram, and encoding it.
   */
  def apply(ext: ExtCtr, toLSum: TranslatorOnLSum): Ctr = {
    count += 1
    var isConflict = true
    val nofTuples = ext.table.length

    // Multiplies the domain sizes in BigInt and caps the product at Int.MaxValue once it
    // overflows; the result feeds only the logged ratio.
    def calcSpace(): Int = {
      var space = BigInt(1)
      var overflow = false
      for (x <- ext.xs if !overflow) {
        space *= x.getDom.size
        if (space > Int.MaxValue) overflow = true
      }
      if (overflow) Int.MaxValue else space.toInt
    }

    val space = calcSpace()

    val ratio = if (space == 0) 0 else nofTuples.toDouble / space
    ext match {
      case _: ExtensionSupport => {
        isConflict = false
        // Simple Domain Reduction
        val valuesAppeared = Array.fill(ext.table.head.length)(HashSet[Int]())
        for {
          tuple <- ext.table
          if isValidTuple(ext.xs, tuple)
        } {
          var i = 0
          while (i < tuple.length) {
            valuesAppeared(i) += tuple(i)
            i += 1
          }
        }
        for (i <- 0 until ext.xs.length if ! valuesAppeared(i).contains(STAR_INT)) {
          val d1 = ext.xs(i).getDom
          val d2 = {
            val vs = valuesAppeared(i).toSeq
            if (vs.isEmpty) {
              // debug print: start
              val allValuesInTable = ext.table.map(t => t(i)).toSet.toSeq.sorted
              Logger.fine(s"${ext.xs(i)}: ${allValuesInTable.mkString(" ")} are all values in table.")
              val allValuesInTable2 = ext.table.map(t => t(i)).toSet.toSeq.sorted
              Logger.fine(s"${ext.xs(i)}: ${allValuesInTable2.mkString(" ")} are all values in table after removing invalid tuple.")
              // debug print: end
              throw new ScopEmptyDomainFound(s"For ${ext.xs(i)} whose domain ${ext.xs(i).getDom}, Empty Domain found while MddTrans.")
            }
            IntDomain(valuesAppeared(i).toSeq)
          }
          if (d1 != d2) {
            ext.xs(i).setDom(d1 cap d2)
            if (Logger.verboseLevel > 2) Logger.debugMessage(s"Domain is reduced by Table(${ext.xs.mkString(",")}) for ${ext.xs(i)} from $d1 to $d2")
          }
        }
      }
      case _: ExtensionConflict => {
        if (ext.xs.length == 1 && false) {
          val d0 = ext.xs(0).getDom
          val s = ext.table.map(_(0)).toSet
          val d1 = IntDomain(ext.xs(0).getDom.valueList.filter(!s.contains(_)))
          ext.xs(0).setDom(d1)
          if (Logger.verboseLevel > 2) Logger.debugMessage(s"Domain is reduced by Table(${ext.xs.mkString(",")}) for ${ext.xs(0)} from $d0 to $d1")
          println(s"Domain is reduced by Table(${ext.xs.mkString(",")}) for ${ext.xs(0)} from $d0 to $d1")
          return 1 === 1
        }
      }
    }

    // For two-variable support tables, groups the sorted rows by x0's value and emits x0 = v
    // implies lo <= x1 <= hi for each group. It returns None as soon as some group's x1 values
    // fail to form one contiguous run, or when the last x0 value is STAR_INT. Example: rows
    // (1,2),(1,3),(2,5) give x0 = 1 implies 2 <= x1 <= 3, and x0 = 2 implies 5 <= x1 <= 5. Values
    // of x0 that appear in no row receive no implication.
    def avoidMddIfPossible(): Option[Ctr] = {
      ext match {
        case support: ExtensionSupport
          if support.xs.length == 2 && {
            Logger.fine("ExtensionSupport xs.size == 2"); true
          } =>
          val x0 = ext.xs(0)
          val x1 = ext.xs(1)
          val sorted = ext.table.sortWith((a, b) => cmp(a, b))
          var previous = sorted(0)(0)
          var nums = Seq[Int]()
          var cons: Seq[Ctr] = Seq()
          var failed = false
          for (i <- sorted.indices if ! failed) {
            if (sorted(i)(0) == previous)
              nums +:= sorted(i)(1)
            else {
              val result0 = makeRange(x1, nums)
              if (result0.size == 1) cons +:= ((x0 === previous) ==> result0.head)
              else failed = true
              nums = Seq(sorted(i)(1))
            }
            previous = sorted(i)(0)
          }
          if (failed) return None
          else {
            val result1 = makeRange(x1, nums)
            if (result1.size == 1) cons +:= (((x0 === previous) ==> result1.head))
            else return None
          }
          if (previous == STAR_INT) return None
          Some(And(cons))
        case _ => None
      }
    }

    def binarySupportMDD(): Option[Ctr] = {
      ext match {
        case _: ExtensionSupport => {
          if (false && ext.xs.length == 2) {
            val x0 = ext.xs(0)
            val x1 = ext.xs(1)
            val sortedTable = ext.table.sortWith((a, b) => cmp(a, b))
            var left2right: Map[Int, Seq[Int]] = Map()
            var right2left: Map[Int, Seq[Int]] = Map()
            for (row <- sortedTable) {
              left2right += row(0) -> (row(1) +: left2right.getOrElse(row(0), Nil))
              right2left += row(1) -> (row(0) +: right2left.getOrElse(row(1), Nil))
            }
            val cs0 = left2right.keys.map(v0 => (x0 === v0) ==> Or(left2right(v0).map(v1 => x1 === v1)))
            return Some(And(cs0))
          }
        }
        case _ =>
      }
      if (false && ext.isInstanceOf[ExtensionSupport] && ext.table.length <= 10000) {
        val n = ext.table.length
        val aux = toLSum.issueAuxVar(ext, Some(IntDomain(0, n-1)), None)
        val cs = for (i <- 0 until n) yield {
          val ci = And((0 until ext.xs.length).map(j => ext.xs(j) === ext.table(i)(j)))
          Or(aux < i, aux > i, ci)
        }
        return Some(And(cs))
      }
      None
    }

    // Picks the builder. Tables without the StaredTuple flag use mddify, and starred tables whose
    // plain sort matches the star-first sort use mddify2. Otherwise every star is expanded into
    // all values of its variable, duplicates are removed, and mddify runs on a new table of the
    // same kind.
    def _mddify(ext: ExtCtr): Mdd = {
      if (!ext.flags.contains(StaredTuple)) {
        if (Logger.verboseLevel > 2) Logger.debugMessage(s"==== mddify is used. ====")
        return mddify(ext)
      }
      val S1 = ext.table.sortWith((a, b) => cmp(a, b))
      val S2 = ext.table.sortWith((a, b) => cmpStarAsMin(a, b))
      if (S1.toSeq.map(_.toSeq) == S2.toSeq.map(_.toSeq)) {
        if (Logger.verboseLevel > 2) Logger.debugMessage(s"==== mddify2 is used. ====")
        return mddify2(ext)
      }
      if (Logger.verboseLevel > 2) Logger.debugMessage(s"Some starrd tuples cannot be lexicographically sorted, so all starred tuples are expanded.")
      // Replaces the leftmost star first and recurses, so (1,*) over domain {0,1} becomes
      // (1,0),(1,1); the count grows with the product of the starred domain sizes.
      def expandStar(tuple: Array[Int]): Array[List[Int]] = {
        if (! tuple.contains(STAR_INT)) return Array(tuple.toList)
        val i = tuple.indexOf(STAR_INT)
        ext.xs(i).getDom.valueList.toArray.flatMap(d => expandStar(tuple.updated(i, d)))
      }
      val expandedTuples = ext.table.flatMap(t => expandStar(t)).distinct.map(_.toArray)
      if (Logger.verboseLevel > 2) Logger.debugMessage(s"Starred Tables are flatten from ${ext.table.length} to ${expandedTuples.length}")

      val newExt = ext match {
        case _: ExtensionSupport =>
          new ExtensionSupport(ext.xs, expandedTuples.sortWith((a, b) => cmp(a, b)), ext.flags, ext.groupId)
        case _: ExtensionConflict =>
          new ExtensionConflict(ext.xs, expandedTuples.sortWith((a, b) => cmp(a, b)), ext.flags, ext.groupId)
      }
      if (Logger.verboseLevel > 2) Logger.debugMessage(s"==== mddify is used. ====")
      mddify(newExt)
    }

    // Splits the sorted values into runs of consecutive integers and emits one lo <= x1 <= hi per
    // run; [2,3,5] gives two runs. When the last element of the unsorted input is STAR_INT, it
    // returns x1's whole domain range instead. nums0 must be non-empty.
    def makeRange(x1: Var, nums0: Seq[Int]): Seq[Ctr] = {
      val nums = nums0.sorted
      var cons: Seq[Ctr] = Seq()
      var cs = Seq[Int]()
      var previous = nums.head
      if (nums0.last != STAR_INT)
        for (v <- nums) {
          if (v != previous + 1 && v != nums.head) {
            cons +:= And(x1 >= cs.min, x1 <= cs.max)
            cs = Seq(v)
          } else cs +:= v
          previous = v
        }
      else return Seq(And(x1 >= x1.getDom.lb, x1 <= x1.getDom.ub))
      And(x1 >= cs.min, x1 <= cs.max) +: cons
    }

    if (Logger.verboseLevel > 2) Logger.debugMessage(s"(Ext Mdd) Start ${ext.ExtType} ${ext.xs.length} vars ${ext.table.length} tuples")

    if (Logger.verboseLevel > 2) Logger.debugMessage(s"(Ext Mdd) Space $space #Tuples $nofTuples Ratio " + "%.2f".format(ratio))
    val consWithoutMdd = avoidMddIfPossible()
    if (consWithoutMdd.nonEmpty) {
      Logger.fine("Mdd creation is avoided by avoidMddIfPossible.")
      return consWithoutMdd.get
    }
    Logger.fine("Mdd creation is going (passed avoidMddIfPossible).")
    val consWithoutMdd2 = binarySupportMDD()
    if (consWithoutMdd2.nonEmpty) {
      Logger.fine("Mdd creation is avoided by binarySupportMDD.")
      return consWithoutMdd2.get
    }
    Logger.fine("Mdd creation is going (binarySupportMDD).")

    // Reuses a diagram for constraints with the same groupId and the same domains; the cache
    // persists across apply calls.
    val mdd = if (ext.groupId.isDefined) {
      val key = (ext.groupId.get, ext.xs.map(x => x.getDom).toSeq)
      if (!mddDataBase.contains(key)) mddDataBase += key -> _mddify(ext)
      mddDataBase(key)
    } else _mddify(ext)

    if (Logger.verboseLevel > 2) Logger.fine(s"(Ext Mdd) Mdd-Created")

    // Option "clause" picks mdd2clause and "support" picks mdd2ctr. h01 uses clauses only when
    // false paths are at most 100000, arity at most 6 and collected hashes at most 1000. h02
    // always uses clauses up to arity 2 and applies the same limits above that. h03 uses clauses
    // from arity 6 up. Otherwise conflict tables use clauses and support tables use mdd2ctr, and
    // unknown options throw.
    isConflict = {
      if (opParams.extEncoding.isDefined) {
        opParams.extEncoding.get match {
          case "clause"   => true
          case "support"  => false
          case "h01"      => {
            val (arity, falsePaths, mddNodes) = (ext.xs.length, mdd.calcFalsePath, mdd.collectHash.size)
            if (falsePaths > 100000) false
            else if (arity > 6) false
            else if (mddNodes > 1000) false
            else true
          }
          case "h02"      => {
            val (arity, falsePaths, mddNodes) = (ext.xs.length, mdd.calcFalsePath, mdd.collectHash.size)
            if (arity <= 2) true
            else if (arity > 6) false
            else if (falsePaths > 100000) false
            else if (mddNodes > 1000) false
            else true
          }
          case "h03"      => {
            val (arity, falsePaths, mddNodes) = (ext.xs.length, mdd.calcFalsePath, mdd.collectHash.size)
            if (arity >= 6) true
            else isConflict
            }
          case "bothExt"  => isConflict
          case op         => throw new ScopUnexpectedInputError(s"${op} is illegal option for ext")
        }
      } else isConflict
    }

    val (ctrs, mddsize) = if (isConflict) mdd2clause(mdd, ext, toLSum) else mdd2ctr(mdd, ext, toLSum)

    if (Logger.verboseLevel > 2) Logger.fine(s"(Ext Mdd) Ctr-Generated ${ext.ExtType}) ${ext.xs.length} vars ${ext.table.length} tuples $mddsize mdd-nodes")
    // #Cl counts the top-level conjuncts, or is -1 when the result is not an And.
    Logger.fine(s"MDD Info: ${if (isConflict) "Mdd-Clause"
    else "Mdd-Ctr"},#arity=${ext.xs.length},#row=${ext.table.length},#Tpath=${mdd.calcTruePath},#Fpath=${mdd
      .calcFalsePath},#mddsize=$mddsize,#collecthash=${mdd.collectHash.size},#Cl=${ctrs match {
      case And(cs @ _*) => cs.size; case _ => -1}}")
    ctrs
  }
}
