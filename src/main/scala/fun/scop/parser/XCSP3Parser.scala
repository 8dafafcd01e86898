/*
 * Builds a CSP from an XCSP3 instance file by acting as the callback target of the XCSP3 library's
 * parser. parse clears the shared csp and calls loadInstance, which reads the document through
 * loadDocument and then calls the buildVarInteger and buildCtr callbacks. Each variable callback
 * adds a Var to csp and records it in toLicotVar. Each constraint callback looks its variables up
 * in that map, converts conditions and expression trees with parseCondition, parseTermTree and
 * parseConstraintTree, and appends one or two Ctr values to csp. The group and slide callbacks
 * keep a counter whose value tags extension constraints, objectives are ignored, and a small main
 * object runs the parser over a list of files.
 */
package fun.scop.parser

import fun.scop.ScopException
import fun.scop.csp._

import org.xcsp.parser.callbacks._
import org.xcsp.common.{Condition, IVar}
import org.xcsp.common.Condition._
import org.xcsp.common.Types._
import org.xcsp.common.predicates.{XNode, XNodeLeaf, XNodeParent}
import org.xcsp.common.structures.Transition
import org.xcsp.parser.callbacks.XCallbacks.Implem
import org.xcsp.parser.entries.XConstraints
import org.xcsp.parser.entries.XVariables.XVarInteger

/**
 * Mixing in XCallbacks2 gives default versions of the callbacks, and the overrides below turn each
 * XCSP3 construct into the matching constructor from fun.scop.csp. One instance holds state
 * between calls: csp, the variable map and the group counter, so it is meant to be driven by one
 * loadInstance at a time.
 */
class XCSP3Parser() extends XCallbacks2 with CspParser {

  /**
   * Turns a relational condition operator into this package's comparator. Set operators such as in
   * and notin are a separate library type and do not go through this map. parseCondition is its
   * only user.
   */
  private[this] val typeConditionOperatorRel2cmp: Map[TypeConditionOperatorRel, Comparator] = Map(
    TypeConditionOperatorRel.LT -> LtCmp,
    TypeConditionOperatorRel.LE -> LeCmp,
    TypeConditionOperatorRel.GE -> GeCmp,
    TypeConditionOperatorRel.GT -> GtCmp,
    TypeConditionOperatorRel.NE -> NeCmp,
    TypeConditionOperatorRel.EQ -> EqCmp
  )

  /**
   * Used by the Ordered and Lex callbacks. It holds only the four ordering operators, so looking
   * up any other TypeOperatorRel throws NoSuchElementException.
   */
  private[this] val typeOperatorRel2cmp: Map[TypeOperatorRel, Comparator] = Map(
    TypeOperatorRel.GE -> GeCmp,
    TypeOperatorRel.GT -> GtCmp,
    TypeOperatorRel.LE -> LeCmp,
    TypeOperatorRel.LT -> LtCmp
  )

  /**
   * Translates the library's tuple flags for extension constraints. A flag missing from this map
   * throws NoSuchElementException inside buildCtrExtension, before any constraint is added.
   */
  private[this] val typeFlag2flag: Map[TypeFlag, ExtFlag] = Map(
    TypeFlag.STARRED_TUPLES -> StaredTuple,
    TypeFlag.UNCLEAN_TUPLES -> UncleanTuple
  )

  /**
   * Carries the rank argument of the indexed Minimum, Maximum and Element callbacks over to the
   * package's own TRank values.
   */
  private[this] val typeRank2rank: Map[TypeRank, TRank] = Map(
    TypeRank.FIRST -> FIRST,
    TypeRank.LAST -> LAST,
    TypeRank.ANY -> ANY
  )

  /**
   * Split on spaces in loadDocument, after which the file name is appended as its own argument.
   */
  private[this] val lzmaCommand = "lzma -c -d "
  private[this] val unzipCommand = "bunzip2 -c "
  /**
   * Links each library variable to the Var created for it. It is filled only by addVarToCSP, and
   * every lookup uses Map.apply, so a constraint that names a variable not yet built throws
   * NoSuchElementException. parse does not reset it.
   */
  private[this] var toLicotVar: Map[IVar, Var] = Map.empty[IVar, Var]
  /**
   * Counts every group and slide opened so far, starting from zero. The first one opened is
   * numbered 1. parse does not reset it, so the numbering carries over between parse calls on the
   * same instance.
   */
  private[this] var idOfGroupOrSlide: Int = 0
  /**
   * Holds Some(number as text) while a group or slide is open and None outside one. Only the
   * extension-constraint callbacks read it.
   */
  private[this] var nameOfGroupOrSlide: Option[String] = None

  /**
   * The same CSP object is filled and returned by every parse call on this instance.
   */
  private[this] var csp: CSP = new CSP()

  /**
   * Clears the shared CSP and then lets loadInstance drive all the callbacks, which fill csp in
   * place. The returned reference is that same object, so a later parse on this instance clears
   * what an earlier call returned.
   */
  def parse(xcspFile: java.io.File): CSP = {
    csp.clear()
    loadInstance(xcspFile.getAbsolutePath)
    csp
  }

  /**
   * The Var must be recorded in toLicotVar here, because constraint callbacks find their variables
   * only through that map.
   */
  private[this] def addVarToCSP(v: Var, x: XVarInteger): Unit = {
    csp.addVar(v)
    toLicotVar += (x -> v)
  }

  /**
   * The only path by which a constraint reaches csp, so all the build callbacks go through it.
   */
  private[this] def addCtrToCSP(c:Ctr): Unit ={
    csp.addCtr(c)
  }

  //get java Document
  override def loadDocument(fileName: String): org.w3c.dom.Document = {
    val factory = javax.xml.parsers.DocumentBuilderFactory.newInstance
    // external entities and DTDs are not loaded
    factory.setFeature("http://xml.org/sax/features/external-general-entities", false)
    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
    factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false)
    if (fileName.endsWith("xml.bz2") || fileName.endsWith("xml.lzma")) {
      // The file name is appended as a single argument after the split, so a path with spaces
      // reaches the command whole. For example, "a.xml.bz2" runs bunzip2 -c a.xml.bz2.
      val p = if (fileName.endsWith("xml.bz2")) Runtime.getRuntime.exec(unzipCommand.split(" ") :+ fileName) else Runtime.getRuntime.exec(lzmaCommand.split(" ") :+ fileName)
      // The builder reads the child's output to the end before waitFor is called, so the child
      // never stalls on a full output pipe while this thread waits for it to exit.
      val doc = factory.newDocumentBuilder.parse(p.getInputStream)
      p.waitFor
      doc
    } else factory.newDocumentBuilder.parse(new java.io.FileInputStream(
      new java.io.File(fileName)))
  }

  /**
   * Splits an array-style name into a base name and index parts. A name ending in one or more
   * bracket groups, such as "x[2][3]", gives base "x". Removing the "]" gives "x[2[3", and
   * splitting that on '[' and dropping the head leaves the indices "2" and "3", which are passed
   * as strings to the base Var's apply. Any other name becomes a plain Var.
   */
  private[this] def VarFactory(varName: String, dom: IntDomain): Var = varName match {
    case (s: String) if s.matches(".*(\\[.*\\])+$") =>
      val v = Var(varName.split('[').head, dom)
      val index = varName.replace("]", "").split('[').tail.map(_.toString)
      v(index: _*)

    case _ => Var(varName, dom)
  }

  /******************************************************
   * Implementation - Util
   ******************************************************/
  private[this] def toISeq(list: Array[Int]): Seq[Int] = list.toSeq

  /**
   * Keeps the outer Array and turns each row into a Seq.
   */
  private[this] def toISeqSeq(list: Array[Array[Int]]): Seq[Seq[Int]] = list.map(_.toSeq)

  /**
   * Each element is looked up in toLicotVar, so the order is kept and an unknown variable throws.
   */
  private[this] def toIVSeq(list: Array[XVarInteger]): Array[Var] = {
    list.map(toLicotVar)
  }

  /**
   * Builds a row of Vars per inner array, used for the Lex and NoOverlap lists of lists.
   */
  private[this] def toIVSeqSeq(list: Array[Array[XVarInteger]]): Array[Seq[Var]] =
    list.map(_.map {
      toLicotVar
    }).map(_.toSeq)

  /**
   * Returns a pair of comparator and right-hand term, in the shape that most callbacks unpack as
   * (cmp1, rhs1). For example, a "le 10" condition gives (LeCmp, Num(10)), and "eq y" gives
   * (EqCmp, y's Var).
   */
  private[this] def parseCondition(condition: Condition) = {
    condition match {
      // k is a Long, and toInt keeps only its low 32 bits, so a value outside Int range wraps.
      // Intervals and sets throw here, so every caller that accepts them must match an `in`
      // ConditionIntvl before calling this; a `notin` one is not implemented.
      case c: ConditionVal => (typeConditionOperatorRel2cmp(c.operator), Num(c.k.toInt))
      case cv: ConditionVar => (typeConditionOperatorRel2cmp(cv.operator), toLicotVar(cv.x))
      case _: ConditionIntvl => throw new ScopException("ConditionIntvl is not implemented in parseCondition")
      case _: ConditionIntset => throw new ScopException("ConditionIntSet is not implemented in parseCondition")
      case _ => throw new ScopException("unexpected Condition in parseCondition")
    }
  }

  /**
   * Converts an expression tree into a Term and recurses into its sons. Nodes that are
   * constraints, such as logical or relational nodes or the condition of IF, are handed to
   * parseConstraintTree. The two functions call each other, so a tree can nest terms and
   * constraints at any depth.
   */
  private[this] def parseTermTree(node: XNode[XVarInteger]): Term = {
    def sonTerms(sons: Array[XNode[XVarInteger]]): Array[Term] = {
      sons.map(parseTermTree)
    }

    def sonConstraints(sons: Array[XNode[XVarInteger]]): Array[Ctr] = {
      sons.map(parseConstraintTree)
    }

    node match {
      case leaf: XNodeLeaf[XVarInteger] =>
        // An Integer or XVarInteger leaf maps directly. A Long leaf is cut to Int in the same way
        // as in parseCondition. A leaf holding any other kind of value is not matched and throws
        // MatchError.
        leaf.value match {
          case x: XVarInteger => toLicotVar(x)
          case i: Integer => Num(i)
          case l: java.lang.Long => Num(l.toInt)
        }

      case parent: XNodeParent[XVarInteger] =>
        val sons = parent.sons
        parent.`type` match {

          /**
           * unary arithmetic
           * *
           */
          case TypeExpr.NEG => Neg(sonTerms(sons)(0))
          case TypeExpr.ABS => Abs(sonTerms(sons)(0))
          case TypeExpr.SQR => Sqr(sonTerms(sons)(0))

          /**
           * n-ary arithmetic
           * */
          case TypeExpr.ADD => Add(sonTerms(sons))
          // SUB takes exactly its first two sons, while ADD and MUL pass all their sons on.
          case TypeExpr.SUB => Sub(sonTerms(sons)(0), sonTerms(sons)(1))
          case TypeExpr.MUL => Mul(sonTerms(sons))

          /**
           * binary arithmetic
           * */
          case TypeExpr.DIV => Div(sonTerms(sons)(0), sonTerms(sons)(1))
          case TypeExpr.MOD => Mod(sonTerms(sons)(0), sonTerms(sons)(1))
          case TypeExpr.POW => Pow(sonTerms(sons)(0), sonTerms(sons)(1))
          case TypeExpr.DIST => Dist(sonTerms(sons)(0), sonTerms(sons)(1))

          /**
           * n-ary arithmetic
           * */
          case TypeExpr.MIN => Min(sonTerms(sons))
          case TypeExpr.MAX => Max(sonTerms(sons))

          /**
           * others
           * */
          case TypeExpr.IF => If(parseConstraintTree(sons(0)), parseTermTree(sons(1)), parseTermTree(sons(2)))

          /**
           * constants (set)
           * */

          case TypeExpr.SET => IntSet(sonTerms(sons).toSet)

          /**
           * binary relational
           * */
          case TypeExpr.LT => Lt(sonTerms(sons)(0), sonTerms(sons)(1))
          case TypeExpr.LE => Le(sonTerms(sons)(0), sonTerms(sons)(1))
          case TypeExpr.GE => Ge(sonTerms(sons)(0), sonTerms(sons)(1))
          case TypeExpr.GT => Gt(sonTerms(sons)(0), sonTerms(sons)(1))
          case TypeExpr.NE => Ne(sonTerms(sons)(0), sonTerms(sons)(1))

          /**
           * n-ary relational
           * */
          case TypeExpr.EQ => Eq(sonTerms(sons))

          /**
           * set
           * */
          case TypeExpr.IN => In(sonTerms(sons)(0), sonTerms(sons)(1).asInstanceOf[IntSet])
          case TypeExpr.NOTIN => ???

          /**
           * logical operators
           * */
          case TypeExpr.NOT =>
            if (sons(0).isInstanceOf[XNodeLeaf[XVarInteger]])
              Sub(1, sonTerms(sons)(0))
            else
              Not(sonConstraints(sons)(0))
          case TypeExpr.AND => And(sonConstraints(sons))
          case TypeExpr.OR => Or(sonConstraints(sons))
          case TypeExpr.XOR => Xor(sonConstraints(sons))
          case TypeExpr.IFF => Iff(sonConstraints(sons))
          case TypeExpr.IMP => Imp(sonConstraints(sons)(0), sonConstraints(sons)(1))

          case x => throw new ScopException(s"Parse of $x in Intensional Constraint is not implemented yet.")

        }
    }
  }

  /** A constraint */
  private[this] def parseConstraintTree(node: XNode[XVarInteger]): Ctr = {
    def sonTerms(sons: Array[XNode[XVarInteger]]): Array[Term] = {
      sons.map(parseTermTree)
    }

    def sonConstraints(sons: Array[XNode[XVarInteger]]): Array[Ctr] = {
      sons.map(parseConstraintTree)
    }

    node match {
      case x: XNodeParent[XVarInteger] =>

        x.`type` match {
          /**
           * binary relational
           * */
          case TypeExpr.LT => Lt(sonTerms(x.sons)(0), sonTerms(x.sons)(1))
          case TypeExpr.LE => Le(sonTerms(x.sons)(0), sonTerms(x.sons)(1))
          case TypeExpr.GE => Ge(sonTerms(x.sons)(0), sonTerms(x.sons)(1))
          case TypeExpr.GT => Gt(sonTerms(x.sons)(0), sonTerms(x.sons)(1))
          case TypeExpr.NE => Ne(sonTerms(x.sons)(0), sonTerms(x.sons)(1))

          /**
           * n-ary relational
           * */
          case TypeExpr.EQ => Eq(sonTerms(x.sons))

          /**
           * set
           * */
          case TypeExpr.IN => In(sonTerms(x.sons)(0), sonTerms(x.sons)(1).asInstanceOf[IntSet])
          case TypeExpr.NOTIN => ???

          /**
           * logical operators
           * */
          case TypeExpr.NOT => Not(sonConstraints(x.sons)(0))
          case TypeExpr.AND => And(sonConstraints(x.sons))
          case TypeExpr.OR => Or(sonConstraints(x.sons))
          case TypeExpr.XOR => Xor(sonConstraints(x.sons))
          case TypeExpr.IFF => Iff(sonConstraints(x.sons))
          case TypeExpr.IMP => Imp(sonConstraints(x.sons)(0), sonConstraints(x.sons)(1))
          case w => throw new ScopException(s"Parse of $w in Intensional Constraint is not implemented yet.")
        }
    }
  }

  /**
   * Each group gets a fresh number, and extension constraints built inside it carry that number as
   * their name. Groups and slides share one counter: a group opened after a slide numbered 1 is
   * numbered 2.
   */
  override def beginGroup(g: XConstraints.XGroup): Unit = {
    idOfGroupOrSlide += 1
    nameOfGroupOrSlide = Some(idOfGroupOrSlide.toString)
  }

  /**
   * Clears the name but keeps the counter, so numbers are never reused while this parser instance
   * lives.
   */
  override def endGroup(g: XConstraints.XGroup): Unit = {
    nameOfGroupOrSlide = None
  }

  override def beginSlide(s: XConstraints.XSlide): Unit = {
    idOfGroupOrSlide += 1
    nameOfGroupOrSlide = Some(idOfGroupOrSlide.toString)
  }

  override def endSlide(s: XConstraints.XSlide): Unit =
    nameOfGroupOrSlide = None

  /******************************************************
   * Implementation - Var
   ******************************************************/

  override def buildVarInteger(x: XVarInteger, minValue: Int, maxValue: Int): Unit =
    // The variable's printed name, for example "x[2][3]", is passed to VarFactory to rebuild the
    // base name and indices. The bounds form an interval domain.
    addVarToCSP(VarFactory(x.toString, IntDomain(minValue, maxValue)), x)

  override def buildVarInteger(x: XVarInteger, values: Array[Int]): Unit =
    // Used when the library supplies the domain as an explicit list of values rather than bounds.
    addVarToCSP(VarFactory(x.toString, IntDomain(values.toSeq)), x)

  /******************************************************
   * Implementation - Intension Ctr
   ******************************************************/

  override def buildCtrIntension(id: String, scope: Array[XVarInteger], tree: XNodeParent[XVarInteger]): Unit = {
    // The scope argument is not used, because the variables are reached through the tree's leaves.
    addCtrToCSP(parseConstraintTree(tree))
  }

  /******************************************************
   * Implementation - Extension/Regular/MDD Ctr
   ******************************************************/

  /** A Extension constraint with a single variable */
  override def buildCtrExtension(id: String, list: XVarInteger, tuples: Array[Int], positive: Boolean, flags: java.util.Set[TypeFlag]): Unit = {
    // The Java Set is turned into an Object array, so each element is cast back to TypeFlag before
    // the lookup.
    val sofFlag = flags.toArray.map(f => typeFlag2flag(f.asInstanceOf[TypeFlag])).toSet
    if (positive) {
      // Each allowed value becomes a 1-tuple, so values 1 and 3 become tuples [1] and [3],
      // matching the tuple shape of the multi-variable overload. The current group or slide name,
      // if any, is attached.
      addCtrToCSP(ExtensionSupport(Array(toLicotVar(list)), tuples.map(Array(_)), sofFlag, nameOfGroupOrSlide))
    }
    else {
      addCtrToCSP(ExtensionConflict(Array(toLicotVar(list)), tuples.map(Array(_)), sofFlag, nameOfGroupOrSlide))
    }
  }

  private[this] def cmp0(a: Array[Int], b: Array[Int]): Boolean = a.sum > b.sum

  /** A Extension constraint with at least 2 variables */
  override def buildCtrExtension(id: String, list: Array[XVarInteger], tuples: Array[Array[Int]], positive: Boolean, flags: java.util.Set[TypeFlag]): Unit = {
    val sofFlag = flags.toArray.map(f => typeFlag2flag(f.asInstanceOf[TypeFlag])).toSet
    if (positive){
      addCtrToCSP(ExtensionSupport(toIVSeq(list), tuples, sofFlag, nameOfGroupOrSlide))
    }
    else{
      addCtrToCSP(ExtensionConflict(toIVSeq(list), tuples, sofFlag, nameOfGroupOrSlide))
    }
  }

  override def buildCtrRegular(id: String, list: Array[XVarInteger], transitions: Array[Transition], startState: String, finalStates: Array[String]): Unit = {
    // Each transition is flattened into a three-element array (start, value, end), kept in the
    // order the library supplies. Start and final states stay as the state names given in the
    // file.
    addCtrToCSP(Regular(toIVSeq(list), transitions.map(t => Array(t.start, t.value, t.end)), startState, finalStates))
  }

  override def buildCtrMDD(id: String, list: Array[XVarInteger], transitions: Array[Transition]): Unit = {
    // Uses the same (start, value, end) flattening as Regular, without start or final states.
    addCtrToCSP(MddCtr(toIVSeq(list), transitions.map(t => Array(t.start, t.value, t.end))))
  }

  /******************************************************
   * Implementation - AllDifferent
   ******************************************************/

  override def buildCtrAllDifferent(id: String, list: Array[XVarInteger]): Unit =
    addCtrToCSP(AllDifferent(toIVSeq(list)))

  override def buildCtrAllDifferentExcept(id: String, list: Array[XVarInteger], except: Array[Int]): Unit =
    // Values listed in except are passed as a second argument, while the plain overload above
    // passes only the variables.
    addCtrToCSP(AllDifferent(toIVSeq(list), toISeq(except)))

  override def buildCtrAllDifferentList(id: String, lists: Array[Array[XVarInteger]]): Unit = {
    // Each inner list becomes a Seq of Vars, and the outer order is kept.
    addCtrToCSP(AllDifferentList(lists.map(i => i.map(toLicotVar).toSeq).toSeq))
  }

  override def buildCtrAllDifferentMatrix(id: String, matrix: Array[Array[XVarInteger]]): Unit =
    addCtrToCSP(AllDifferentMatrix(matrix.map(i => i.map(toLicotVar).toSeq).toSeq))

  override def buildCtrAllDifferent(id: String, trees: Array[XNode[XVarInteger]]): Unit = {
    // Each tree becomes one Term, so the constraint holds over expressions rather than bare
    // variables.
    val terms = for (i <- 0 until trees.length) yield parseTermTree(trees(i))
    addCtrToCSP(AllDifferent(terms))
  }

  /******************************************************
   * Implementation - AllEqual
   ******************************************************/

  override def buildCtrAllEqual(id: String, list: Array[XVarInteger]): Unit =
    addCtrToCSP(AllEqual(toIVSeq(list)))

  override def buildCtrAllEqual(id: String, list: Array[XNode[XVarInteger]]): Unit = {
    val terms = for (i <- 0 until list.length) yield parseTermTree(list(i))
    addCtrToCSP(AllEqual(terms))
  }

  /******************************************************
   * Implementation - Ordered
   ******************************************************/

  override def buildCtrOrdered(id: String, list: Array[XVarInteger], lengths: Array[Int], operator: TypeOperatorRel): Unit = {
    // The lengths become constants, one per variable. The operator must be one of the four in
    // typeOperatorRel2cmp.
    addCtrToCSP(OrderedCtr(toIVSeq(list), typeOperatorRel2cmp(operator), lengths.map(Num(_)).toSeq))
  }

  override def buildCtrOrdered(id: String, list: Array[XVarInteger], operator: TypeOperatorRel): Unit = {
    addCtrToCSP(OrderedCtr(toIVSeq(list), typeOperatorRel2cmp(operator)))
  }

  override def buildCtrOrdered(id: String, list: Array[XVarInteger], lengths: Array[XVarInteger], operator: TypeOperatorRel): Unit = {
    // The same as the constant-length form, except that the lengths are variables.
    addCtrToCSP(OrderedCtr(toIVSeq(list), typeOperatorRel2cmp(operator), toIVSeq(lengths)))
  }

  /******************************************************
   * Implementation - Lex
   ******************************************************/

  override def buildCtrLex(id: String, lists: Array[Array[XVarInteger]], operator: TypeOperatorRel): Unit =
    // Each inner list becomes one row vector, and the operator compares consecutive rows.
    addCtrToCSP(Lex(toIVSeqSeq(lists), typeOperatorRel2cmp(operator)))

  override def buildCtrLexMatrix(id: String, matrix: Array[Array[XVarInteger]], operator: TypeOperatorRel): Unit =
    // Receives the same row conversion as Lex but builds the matrix form.
    addCtrToCSP(LexMatrix(toIVSeqSeq(matrix), typeOperatorRel2cmp(operator)))

  // /******************************************************
  //  * Implementation - Sum
  //  ******************************************************/

  override def buildCtrSum(id: String, list: Array[XVarInteger], condition: Condition): Unit =
    condition match {
      case i: ConditionIntvl if i.operator == TypeConditionOperatorSet.IN =>
        addCtrToCSP(WeightedSum(toIVSeq(list), Seq.fill(list.length) {
          Num(1)
        }, LeCmp, Num(i.max.toInt)))
        addCtrToCSP(WeightedSum(toIVSeq(list), Seq.fill(list.length) {
          Num(1)
        }, GeCmp, Num(i.min.toInt)))
      case _ =>
        // parseCondition's right side is a Num or a Var, both of them Terms.
        val (cmp1, rhs1) = parseCondition(condition)
        addCtrToCSP(WeightedSum(toIVSeq(list), Seq.fill(list.length) {
          Num(1)
        }, cmp1, rhs1))
    }

  /**
   * The same split as the unweighted form. Here each variable is paired by position with its
   * integer coefficient as a Num.
   */
  override def buildCtrSum(id: String, list: Array[XVarInteger], coeffs: Array[Int], condition: Condition): Unit =
    condition match {
      case i: ConditionIntvl if i.operator == TypeConditionOperatorSet.IN =>
        addCtrToCSP(WeightedSum(toIVSeq(list), coeffs.map(Num(_)), LeCmp, Num(i.max.toInt)))
        addCtrToCSP(WeightedSum(toIVSeq(list), coeffs.map(Num(_)), GeCmp, Num(i.min.toInt)))
      case _ =>
        val (cmp1, rhs1) = parseCondition(condition)
        addCtrToCSP(WeightedSum(toIVSeq(list), coeffs.map(Num(_)), cmp1, rhs1))
    }

  /**
   * Here the coefficients are variables. Each one is paired by position with a variable of list.
   */
  override def buildCtrSum(id: String, list: Array[XVarInteger], coeffs: Array[XVarInteger], condition: Condition): Unit =
    condition match {
      case i: ConditionIntvl if i.operator == TypeConditionOperatorSet.IN =>
        addCtrToCSP(WeightedSum(toIVSeq(list), toIVSeq(coeffs), LeCmp, Num(i.max.toInt)))
        addCtrToCSP(WeightedSum(toIVSeq(list), toIVSeq(coeffs), GeCmp, Num(i.min.toInt)))
      case _ =>
        val (cmp1, rhs1) = parseCondition(condition)
        addCtrToCSP(WeightedSum(toIVSeq(list), toIVSeq(coeffs), cmp1, rhs1))
    }

  /**
   * Each tree is wrapped as term * 1 and the products are added, giving one Term. It is then
   * compared with the condition through Comparison, whose argument order is (left term, right
   * term, comparator), unlike WeightedSum's (terms, coefficients, comparator, bound).
   */
  override def buildCtrSum(id: String, list: Array[XNode[XVarInteger]], condition: Condition): Unit = {
    val sumOfTrees = Add((for (i <- list.indices) yield Mul(parseTermTree(list(i)), Num(1))).toSeq)

    condition match {
      case i: ConditionIntvl if i.operator == TypeConditionOperatorSet.IN =>
        addCtrToCSP(Comparison(sumOfTrees, Num(i.max.toInt), LeCmp))
        addCtrToCSP(Comparison(sumOfTrees, Num(i.min.toInt), GeCmp))
      case _ =>
        val (cmp1, rhs1) = parseCondition(condition)
        addCtrToCSP(Comparison(sumOfTrees, rhs1, cmp1))
    }
  }

  override def buildCtrSum(id: String, trees: Array[XNode[XVarInteger]], coeffs: Array[Int], condition: Condition): Unit = {
    // coeffs is read by the trees' index, so it must be at least as long as trees. A shorter array
    // throws ArrayIndexOutOfBoundsException.
    val sumOfTrees = Add((for (i <- trees.indices) yield Mul(parseTermTree(trees(i)), Num(coeffs(i)))).toSeq)

    condition match {
      case i: ConditionIntvl if i.operator == TypeConditionOperatorSet.IN =>
        addCtrToCSP(Comparison(sumOfTrees, Num(i.max.toInt), LeCmp))
        addCtrToCSP(Comparison(sumOfTrees, Num(i.min.toInt), GeCmp))
      case _ =>
        val (cmp1, rhs1) = parseCondition(condition)
        addCtrToCSP(Comparison(sumOfTrees, rhs1, cmp1))
    }
  }

  override def buildCtrSum(id: String, trees: Array[XNode[XVarInteger]], coeffs: Array[XVarInteger], condition: Condition): Unit = {
    // The coefficient variables are looked up once, then paired by index with the trees.
    val xs = toIVSeq(coeffs)
    val sumOfTrees = Add((for (i <- trees.indices) yield Mul(parseTermTree(trees(i)), xs(i))).toSeq)

    condition match {
      case i: ConditionIntvl if i.operator == TypeConditionOperatorSet.IN =>
        addCtrToCSP(Comparison(sumOfTrees, Num(i.max.toInt), LeCmp))
        addCtrToCSP(Comparison(sumOfTrees, Num(i.min.toInt), GeCmp))
      case _ =>
        val (cmp1, rhs1) = parseCondition(condition)
        addCtrToCSP(Comparison(sumOfTrees, rhs1, cmp1))
    }
  }

  // /******************************************************
  //  * Implementation - Count/AtLeast/AtMost/Exactly
  //  ******************************************************/

  override def buildCtrCount(id: String, list: Array[XVarInteger], values: Array[Int], condition: Condition): Unit = {
    // Count conditions go straight to parseCondition, so an interval condition throws here, unlike
    // in the Sum callbacks.
    val (cmp1, rhs1) = parseCondition(condition)
    addCtrToCSP(Count(toIVSeq(list), values.map(Num(_)), cmp1, rhs1))
  }

  override def buildCtrCount(id: String, list: Array[XNode[XVarInteger]], values: Array[Int], condition: Condition): Unit = {
    val (cmp1, rhs1) = parseCondition(condition)
    // Each tree becomes one Term to be counted, and the values become constants.
    val ts = for (x <- list) yield parseTermTree(x)
    val ns = for (x <- values) yield Num(x)
    addCtrToCSP(Count(ts, ns, cmp1, rhs1))
  }

  override def buildCtrCount(id: String, list: Array[XVarInteger], values: Array[XVarInteger], condition: Condition): Unit = {
    val (cmp1, rhs1) = parseCondition(condition)
    addCtrToCSP(Count(toIVSeq(list), toIVSeq(values), cmp1, rhs1))
  }

  override def buildCtrAtLeast(id: String, list: Array[XVarInteger], value: Int, k: Int): Unit =
    // At least k of the variables take value. For example, value 3 and k 2 give Count(list, [3],
    // >=, 2). AtMost and Exactly below differ only in the comparator.
    addCtrToCSP(Count(toIVSeq(list), Seq(value), GeCmp, Num(k)))

  override def buildCtrAtMost(id: String, list: Array[XVarInteger], value: Int, k: Int): Unit =
    addCtrToCSP(Count(toIVSeq(list), Seq(value), LeCmp, Num(k)))

  override def buildCtrExactly(id: String, list: Array[XVarInteger], value: Int, k: Int): Unit =
    addCtrToCSP(Count(toIVSeq(list), Seq(value), EqCmp, Num(k)))

  override def buildCtrExactly(id: String, list: Array[XVarInteger], value: Int, k: XVarInteger): Unit =
    // Here the exact count is a variable rather than a constant.
    addCtrToCSP(Count(toIVSeq(list), Seq(value), EqCmp, toLicotVar(k)))

  override def buildCtrAmong(id: String, list: Array[XVarInteger], values: Array[Int], k: Int): Unit =
    // Among is stored as Count with an equality comparison. The number of variables taking any of
    // the listed values equals k.
    addCtrToCSP(Count(toIVSeq(list), values.map(Num(_)), EqCmp, Num(k)))

  override def buildCtrAmong(id: String, list: Array[XVarInteger], values: Array[Int], k: XVarInteger): Unit =
    addCtrToCSP(Count(toIVSeq(list), values.map(Num(_)), EqCmp, toLicotVar(k)))

  // /******************************************************
  //  * Implementation - NValues
  //  ******************************************************/

  override def buildCtrNValues(id: String, list: Array[XVarInteger], condition: Condition): Unit = {
    val (cmp1, rhs1) = parseCondition(condition)
    // The condition bounds the number of distinct values taken by list.
    addCtrToCSP(NValues(toIVSeq(list), cmp1, rhs1))
  }

  override def buildCtrNValuesExcept(id: String, list: Array[XVarInteger], except: Array[Int], condition: Condition): Unit = {
    val (cmp1, rhs1) = parseCondition(condition)
    // The except values are passed on as the raw Int array.
    addCtrToCSP(NValues(toIVSeq(list), cmp1, rhs1, except))
  }

  override def buildCtrNValues(id: String, list: Array[XNode[XVarInteger]], condition: Condition): Unit = {
    val (cmp1, rhs1) = parseCondition(condition)
    ???
  }

  // /******************************************************
  //  * Implementation - Cardinality
  //  ******************************************************/

  override def buildCtrCardinality(id: String, list: Array[XVarInteger], closed: Boolean, values: Array[Int], occurs0: Array[XVarInteger]): Unit = {
    // A single occurs array is used as both minimum and maximum, so each value must occur exactly
    // that number of times. For example, values [1,2] with occurs [3,0] require three 1s and no 2.
    val occursMin = toIVSeq(occurs0)
    val occursMax = occursMin
    addCtrToCSP(Cardinality(toIVSeq(list), closed, values.map(Num(_)), occursMin, occursMax))
  }

  override def buildCtrCardinality(id: String, list: Array[XVarInteger], closed: Boolean, values: Array[Int], occurs0: Array[Int]): Unit = {
    val occursMin = occurs0.map(Num(_))
    val occursMax = occursMin
    addCtrToCSP(Cardinality(toIVSeq(list), closed, values.map(Num(_)), occursMin, occursMax))
  }

  override def buildCtrCardinality(id: String, list: Array[XVarInteger], closed: Boolean, values: Array[Int], occursMin0: Array[Int], occursMax0: Array[Int]): Unit = {
    // Separate minimum and maximum arrays give a range of occurrences for each value, paired by
    // position with values.
    val occursMin = occursMin0.map(Num(_))
    val occursMax = occursMax0.map(Num(_))
    addCtrToCSP(Cardinality(toIVSeq(list), closed, values.map(Num(_)), occursMin, occursMax))
  }

  override def buildCtrCardinality(id: String, list: Array[XVarInteger], closed: Boolean, values: Array[XVarInteger], occurs0: Array[XVarInteger]): Unit = {
    // The values here are variables, and the same exact-count sharing of one array applies.
    val occursMin = toIVSeq(occurs0)
    val occursMax = occursMin
    addCtrToCSP(Cardinality(toIVSeq(list), closed, toIVSeq(values), occursMin, occursMax))
  }

  override def buildCtrCardinality(id: String, list: Array[XVarInteger], closed: Boolean, values: Array[XVarInteger], occurs0: Array[Int]): Unit = {
    val occursMin = occurs0.map(Num(_))
    val occursMax = occursMin
    addCtrToCSP(Cardinality(toIVSeq(list), closed, toIVSeq(values), occursMin, occursMax))
  }

  override def buildCtrCardinality(id: String, list: Array[XVarInteger], closed: Boolean, values: Array[XVarInteger], occursMin0: Array[Int], occursMax0: Array[Int]): Unit = {
    // Ranges of occurrences again, here for variable values.
    val occursMin = occursMin0.map(Num(_))
    val occursMax = occursMax0.map(Num(_))
    addCtrToCSP(Cardinality(toIVSeq(list), closed, toIVSeq(values), occursMin, occursMax))
  }

  // /******************************************************
  //  * Implementation - Minimum/Maximum
  //  ******************************************************/

  override def buildCtrMinimum(id: String, list: Array[XVarInteger], condition: Condition): Unit = {
    val (cmp1, rhs1) = parseCondition(condition)
    // The condition applies to the smallest value among the variables.
    addCtrToCSP(Minimum(toIVSeq(list), cmp1, rhs1))
  }

  override def buildCtrMinimum(id: String, list: Array[XVarInteger], startIndex: Int, index: XVarInteger, rank: TypeRank, condition: Condition): Unit = {
    val (cmp1, rhs1) = parseCondition(condition)
    // The index variable is tied to the position of the minimum, counted from startIndex. The rank
    // is converted through typeRank2rank and passed by name.
    addCtrToCSP(Minimum(toIVSeq(list), cmp1, rhs1, startIndex, Some(toLicotVar(index)), rank = Some(typeRank2rank(rank))))
  }

  override def buildCtrMinimum(id: String, list: Array[XNode[XVarInteger]], condition: Condition): Unit = {
    // The trees are converted before the condition is parsed, so a malformed tree throws first.
    val ts = for (x <- list) yield parseTermTree(x)
    val (cmp1, rhs1) = parseCondition(condition)
    addCtrToCSP(Minimum(ts, cmp1, rhs1))
  }

  override def buildCtrMaximum(id: String, list: Array[XVarInteger], condition: Condition): Unit = {
    val (cmp1, rhs1) = parseCondition(condition)
    addCtrToCSP(Maximum(toIVSeq(list), cmp1, rhs1))
  }

  override def buildCtrMaximum(id: String, list: Array[XVarInteger], startIndex: Int, index: XVarInteger, rank: TypeRank, condition: Condition): Unit = {
    val (cmp1, rhs1) = parseCondition(condition)
    // The same argument shape as the indexed Minimum, with the rank passed by position.
    addCtrToCSP(Maximum(toIVSeq(list), cmp1, rhs1, startIndex, Some(toLicotVar(index)), Some(typeRank2rank(rank))))
  }

  override def buildCtrMaximum(id: String, list: Array[XNode[XVarInteger]], condition: Condition): Unit = {
    val ts = for (x <- list) yield parseTermTree(x)
    val (cmp1, rhs1) = parseCondition(condition)
    addCtrToCSP(Maximum(ts, cmp1, rhs1))
  }

  // /******************************************************
  //  * Implementation - Element
  //  ******************************************************/

  override def buildCtrElement(id: String, list: Array[XVarInteger], condition: Condition): Unit = {
    val (cmp1, rhs1) = parseCondition(condition)
    // The form without an index: the condition applies to one element of list.
    addCtrToCSP(Element(toIVSeq(list), cmp1, rhs1))
  }

  override def buildCtrElement(id: String, list: Array[Int], startIndex: Int, index: XVarInteger, rank: TypeRank, condition: Condition): Unit = {
    val (cmp1, rhs1) = parseCondition(condition)
    // A constant array becomes Num terms. The index variable selects one entry, counted from
    // startIndex, and the condition applies to that entry.
    addCtrToCSP(Element(list.map(Num(_)), cmp1, rhs1, startIndex, Some(toLicotVar(index)), Some(typeRank2rank(rank))))
  }

  override def buildCtrElement(id: String, list: Array[XVarInteger], startIndex: Int, index: XVarInteger, rank: TypeRank, condition: Condition): Unit = {
    val (cmp1, rhs1) = parseCondition(condition)
    addCtrToCSP(Element(toIVSeq(list), cmp1, rhs1, startIndex, Some(toLicotVar(index)), Some(typeRank2rank(rank))))
  }

  override def buildCtrElement(id: String, list: Array[Array[Int]], startRowIndex: Int, rowIndex: XVarInteger, startColIndex: Int, colIndex: XVarInteger, condition: Condition): Unit = {
    val (cmp1, rhs1) = parseCondition(condition)
    // Each row becomes a Seq of Num. The row and column index variables select one cell, each
    // counted from its own start index.
    addCtrToCSP(ElementMatrix(list.map(a => a.map(Num(_)).toSeq).toSeq, cmp1, rhs1, startRowIndex, startColIndex, Some(toLicotVar(rowIndex)), Some(toLicotVar(colIndex))))
  }

  override def buildCtrElement(id: String, list: Array[Array[XVarInteger]], startRowIndex: Int, rowIndex: XVarInteger, startColIndex: Int, colIndex: XVarInteger, condition: Condition): Unit = {
    val (cmp1, rhs1) = parseCondition(condition)
    // The same matrix shape, with variables in the cells.
    addCtrToCSP(ElementMatrix(list.map(a => toIVSeq(a).toSeq).toSeq, cmp1, rhs1, startRowIndex, startColIndex, Some(toLicotVar(rowIndex)), Some(toLicotVar(colIndex))))
  }

  // /******************************************************
  //  * Implementation - Channel
  //  ******************************************************/

  override def buildCtrChannel(id: String, list: Array[XVarInteger], startIndex: Int): Unit =
    // The one-list form relates a list to itself, with indices counted from startIndex.
    addCtrToCSP(Channel(toIVSeq(list), startIndex))

  override def buildCtrChannel(id: String, list1: Array[XVarInteger], startIndex1: Int, list2: Array[XVarInteger], startIndex2: Int): Unit =
    // The two lists are tied to each other, each with its own start index.
    addCtrToCSP(Channel(toIVSeq(list1), startIndex1, toIVSeq(list2), startIndex2))

  override def buildCtrChannel(id: String, list: Array[XVarInteger], startIndex: Int, value: XVarInteger): Unit =
    // The third argument is the value variable, and startIndex comes last, unlike the library
    // signature's order.
    addCtrToCSP(Channel(toIVSeq(list), toLicotVar(value), startIndex))

  // /******************************************************
  //  * Implementation - NoOverlap
  //  ******************************************************/

  override def buildCtrNoOverlap(id: String, origins: Array[XVarInteger], lengths: Array[Int], zeroIgnored: Boolean): Unit =
    // Each one-dimensional origin and length is wrapped in a one-element Seq, so the
    // one-dimensional and multi-dimensional overloads hand NoOverlap the same nested shape.
    addCtrToCSP(NoOverlap(origins.map(i => Seq(toLicotVar(i))).toSeq, lengths.map(i => Seq(Num(i))).toSeq, zeroIgnored))

  override def buildCtrNoOverlap(id: String, origins: Array[XVarInteger], lengths: Array[XVarInteger], zeroIgnored: Boolean): Unit =
    addCtrToCSP(NoOverlap(origins.map(i => Seq(toLicotVar(i))).toSeq, lengths.map(i => Seq(toLicotVar(i))).toSeq, zeroIgnored))

  override def buildCtrNoOverlap(id: String, origins: Array[Array[XVarInteger]], lengths: Array[Array[Int]], zeroIgnored: Boolean): Unit =
    // In k dimensions each object already has one origin per dimension. The lengths are converted
    // row by row into constants.
    addCtrToCSP(NoOverlap(toIVSeqSeq(origins).toSeq, lengths.map(i => i.map(Num(_)).toSeq).toSeq, zeroIgnored))

  override def buildCtrNoOverlap(id: String, origins: Array[Array[XVarInteger]], lengths: Array[Array[XVarInteger]], zeroIgnored: Boolean): Unit =
    // The same nested shape, with variable lengths.
    addCtrToCSP(NoOverlap(toIVSeqSeq(origins).toSeq, toIVSeqSeq(lengths).toSeq, zeroIgnored))

  // /******************************************************
  //  * Implementation - Cumulative
  //  ******************************************************/

  override def buildCtrCumulative(id: String, origins: Array[XVarInteger], lengths: Array[Int], heights: Array[Int], condition: Condition): Unit = {
    val (cmp1, rhs1) = parseCondition(condition)
    // Origins, lengths and heights are matched by position. The condition limits the summed height
    // at each point in time.
    addCtrToCSP(Cumulative(toIVSeq(origins).toSeq, lengths.map(Num(_)).toSeq, heights.map(Num(_)).toSeq, cmp1, rhs1))
  }

  override def buildCtrCumulative(id: String, origins: Array[XVarInteger], lengths: Array[Int], heights: Array[XVarInteger], condition: Condition): Unit = {
    val (cmp1, rhs1) = parseCondition(condition)
    addCtrToCSP(Cumulative(toIVSeq(origins).toSeq, lengths.map(Num(_)).toSeq, toIVSeq(heights).toSeq, cmp1, rhs1))
  }

  override def buildCtrCumulative(id: String, origins: Array[XVarInteger], lengths: Array[XVarInteger], heights: Array[Int], condition: Condition): Unit = {
    val (cmp1, rhs1) = parseCondition(condition)
    addCtrToCSP(Cumulative(toIVSeq(origins).toSeq, toIVSeq(lengths).toSeq, heights.map(Num(_)).toSeq, cmp1, rhs1))
  }

  override def buildCtrCumulative(id: String, origins: Array[XVarInteger], lengths: Array[XVarInteger], heights: Array[XVarInteger], condition: Condition): Unit = {
    val (cmp1, rhs1) = parseCondition(condition)
    addCtrToCSP(Cumulative(toIVSeq(origins).toSeq, toIVSeq(lengths).toSeq, toIVSeq(heights).toSeq, cmp1, rhs1))
  }

  /**
   * This overload and the three after it also receive end variables, which are passed as the last
   * argument after the condition.
   */
  override def buildCtrCumulative(id: String, origins: Array[XVarInteger], lengths: Array[Int], ends: Array[XVarInteger], heights: Array[Int], condition: Condition): Unit = {
    val (cmp1, rhs1) = parseCondition(condition)
    addCtrToCSP(Cumulative(toIVSeq(origins).toSeq, lengths.map(Num(_)).toSeq, heights.map(Num(_)).toSeq, cmp1, rhs1, toIVSeq(ends).toSeq))
  }

  override def buildCtrCumulative(id: String, origins: Array[XVarInteger], lengths: Array[Int], ends: Array[XVarInteger], heights: Array[XVarInteger], condition: Condition): Unit = {
    val (cmp1, rhs1) = parseCondition(condition)
    addCtrToCSP(Cumulative(toIVSeq(origins).toSeq, lengths.map(Num(_)).toSeq, toIVSeq(heights).toSeq, cmp1, rhs1, toIVSeq(ends).toSeq))
  }

  override def buildCtrCumulative(id: String, origins: Array[XVarInteger], lengths: Array[XVarInteger], ends: Array[XVarInteger], heights: Array[Int], condition: Condition): Unit = {
    val (cmp1, rhs1) = parseCondition(condition)
    addCtrToCSP(Cumulative(toIVSeq(origins).toSeq, toIVSeq(lengths).toSeq, heights.map(Num(_)).toSeq, cmp1, rhs1, toIVSeq(ends).toSeq))
  }

  override def buildCtrCumulative(id: String, origins: Array[XVarInteger], lengths: Array[XVarInteger], ends: Array[XVarInteger], heights: Array[XVarInteger], condition: Condition): Unit = {
    val (cmp1, rhs1) = parseCondition(condition)
    addCtrToCSP(Cumulative(toIVSeq(origins).toSeq, toIVSeq(lengths).toSeq, toIVSeq(heights).toSeq, cmp1, rhs1, toIVSeq(ends).toSeq))
  }

  // /******************************************************
  //  * Implementation - InstantiationCtr
  //  ******************************************************/

  override def buildCtrInstantiation(id: String, list: Array[XVarInteger], values: Array[Int]): Unit =
    // Each variable is paired by position with the value it is fixed to.
    addCtrToCSP(Instantiation(toIVSeq(list), toISeq(values)))

  // /******************************************************
  //  * Implementation - Circuit
  //  ******************************************************/

  override def buildCtrCircuit(id: String, list: Array[XVarInteger], startIndex: Int): Unit =
    // The start index is wrapped in Some, and no size is given.
    addCtrToCSP(Circuit(toIVSeq(list), Some(startIndex)))

  override def buildCtrCircuit(id: String, list: Array[XVarInteger], startIndex: Int, size: Int): Unit =
    // A constant circuit size is passed as a Num in the third slot.
    addCtrToCSP(Circuit(toIVSeq(list), Some(startIndex), Some(Num(size))))

  override def buildCtrCircuit(id: String, list: Array[XVarInteger], startIndex: Int, size: XVarInteger): Unit =
    // A variable size takes the same slot as the constant one.
    addCtrToCSP(Circuit(toIVSeq(list), Some(startIndex), Some(toLicotVar(size))))

  // /******************************************************
  //  * Implementation - BinPacking
  //  ******************************************************/

  override def buildCtrBinPacking(id: String, list: Array[XVarInteger], sizes: Array[Int], condition: Condition): Unit = {
    val (cmp1, rhs1) = parseCondition(condition)
    // The condition applies to each bin's load. The item sizes are kept as plain Ints.
    addCtrToCSP(BinPacking1(toIVSeq(list), toISeq(sizes), cmp1, rhs1))
  }

  override def buildCtrBinPacking(id: String, list: Array[XVarInteger], sizes: Array[Int], capacities: Array[Int], loads: Boolean): Unit =
    // The capacities become Num constants, and loads is passed on unchanged.
    addCtrToCSP(BinPacking2(toIVSeq(list), toISeq(sizes), toISeq(capacities).map(Num(_)), loads))

  override def buildCtrBinPacking(id: String, list: Array[XVarInteger], sizes: Array[Int], capacities: Array[XVarInteger], loads: Boolean): Unit =
    addCtrToCSP( BinPacking2(toIVSeq(list), toISeq(sizes), toIVSeq(capacities), loads))

  override def buildCtrBinPacking(id: String, list: Array[XVarInteger], sizes: Array[Int], conditions: Array[Condition], startIndex: Int): Unit = ???

  // /******************************************************
  //  * Implementation - Knapsack
  //  ******************************************************/

  override def buildCtrKnapsack(id: String, list: Array[XVarInteger], weights: Array[Int], wconditions: Condition, profits: Array[Int], pconditions: Condition): Unit = {
    // The weight and profit conditions are parsed separately, each into its own comparator and
    // right-hand term. Either one being an interval or set throws.
    val (wcmp1, wrhs1) = parseCondition(wconditions)
    val (pcmp1, prhs1) = parseCondition(pconditions)
    addCtrToCSP(Knapsack(toIVSeq(list), toISeq(weights), wcmp1, wrhs1, toISeq(profits), pcmp1, prhs1))
  }

  // /******************************************************
  //  * Implementation - Clause
  //  ******************************************************/

  override def buildCtrClause(id: String, pos: Array[XVarInteger], neg: Array[XVarInteger]): Unit = {
    // Positive literals come first, each variable wrapped as BoolVar. Negative literals follow,
    // each as Not of a BoolVar, giving one flat list of literals.
    addCtrToCSP(Clause(toIVSeq(pos).map(BoolVar(_)) ++ toIVSeq(neg).map(i => Not(BoolVar(i)))))
  }

  // /******************************************************
  //  * Implementation - Precedence
  //  ******************************************************/

  override def buildCtrPrecedence(id: String, list: Array[XVarInteger]): Unit =
    // The form with only a list of variables.
    addCtrToCSP(Precedence1(toIVSeq(list)))

  override def buildCtrPrecedence(id: String, list: Array[XVarInteger], values: Array[Int], covered: Boolean): Unit =
    // The listed values and the covered flag are passed on as given.
    addCtrToCSP(Precedence2(toIVSeq(list), toISeq(values), covered))

  // /******************************************************
  //  * Implementation - Objectives
  //  ******************************************************/

  override def buildObjToMinimize(id: String, x: XVarInteger): Unit = ()

  override def buildObjToMaximize(id: String, x: XVarInteger): Unit = ()

  override def buildObjToMinimize(id: String, tree: XNodeParent[XVarInteger]): Unit = ()

  override def buildObjToMaximize(id: String, tree: XNodeParent[XVarInteger]): Unit = ()

  override def buildObjToMinimize(id: String, otype: TypeObjective, list: Array[XVarInteger]): Unit = ()

  override def buildObjToMaximize(id: String, otype: TypeObjective, list: Array[XVarInteger]): Unit = ()

  override def buildObjToMinimize(id: String, otype: TypeObjective, list: Array[XVarInteger], coeffs: Array[Int]): Unit = ()

  override def buildObjToMaximize(id: String, otype: TypeObjective, list: Array[XVarInteger],coeffs: Array[Int]): Unit = ()

  /**
   * Records the decision variables under a fixed annotation key, looked up in toLicotVar, so they
   * must have been built already.
   */
  override def buildAnnotationDecision(list: Array[XVarInteger]): Unit = csp.annotation += ("Decision Variables" -> list.map(toLicotVar))

  /**
   * Supplies the library's required implem() accessor with one Implem bound to this parser.
   */
  val implem: XCallbacks.Implem = new Implem(this)

  // Runs in the constructor after implem is set, so the library's raw parameter set is chosen
  // before any parse call.
  implem.rawParameters()
}

/**
 * Reads a list of instance paths and parses some of them, printing each path followed by the
 * sorted names of its constraints.
 */
object XCSP3toSugarCSP {
  def main(args: Array[String]): Unit = {
    val src = scala.io.Source.fromFile("/Users/someone/02_prog/benchmark/list-xcsp3-csp-test.txt")
    // Counts only the lines that do not start with ';'. Those lines are skipped and do not take up
    // an index.
    var cnt = 0
    // lb and ub are inclusive bounds on that count, so entries 0 through 70 are parsed, 71 in all.
    val lb = 0
    val ub = 70
    for (line <- src.getLines) {
      if (!line.startsWith(";")) {
        if (cnt >= lb && cnt <= ub) {
          println(line)
          // A new parser per file, so the variable map and group numbering start empty for each
          // instance.
          val parser = new XCSP3Parser()
          val csp = parser.parse(new java.io.File(line))
          println(csp.getAllCtrNames().toSeq.sorted.mkString(","))
        }else if (cnt > ub){
          // Stops the program at the first entry past ub. In that case the close call below is
          // never reached.
          sys.exit()
        }
        cnt += 1
      }
    }
    src.close
  }
}
