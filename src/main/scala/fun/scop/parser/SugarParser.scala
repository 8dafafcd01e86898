/*
 * Reads a Sugar-format constraint file line by line and builds a CSP from it. parse skips lines
 * that start with ';' and blank lines. It splits relation lines that start with "(relation" with a
 * tokenizer, and hands every other line to the sugarCSP combinator grammar. Grammar actions write
 * into four name maps (domains, variables, predicates, relations) and into the csp, so a name must
 * be defined on an earlier line than any line that uses it. Each top-level form must fit on a
 * single line. Uses of relations and predicates are expanded through RelationDef and PredicateDef
 * into plain constraints.
 */
package fun.scop.parser

import fun.scop.csp._

import java.io.File
import java.util.StringTokenizer
import scala.io.Source
import scala.util.parsing.combinator._

/* Warning: Sugar format is 1-origin */

class SugarParser extends JavaTokenParsers with CspParser {

  /**
   * The one result object: parse clears and refills this same instance and returns it, so each
   * call reuses it.
   */
  val csp = new CSP
  /**
   * Name tables read by later grammar actions; parse clears only csp, so entries stay from one
   * parse call to the next on the same instance.
   */
  var DomainMap = Map[String, IntDomain]()
  /**
   * Also holds predicate parameters while their predicate body is being parsed.
   */
  var VarMap = Map[String, Var]()
  var PredicateMap = Map[String, PredicateDef]()
  var RelationMap = Map[String, RelationDef]()

  def parse(inputFile: File): CSP = {
    csp.clear
    val src = Source.fromFile(inputFile)
    val empty = """\s*""".r
    try for {
      line <- src.getLines
      // Only a ';' in the first column marks a whole-line comment; a trailing comment is cut off
      // further down.
      if !line.startsWith(";")
    } {
      // The untrimmed line must start exactly with "(relation" to take this path; an indented
      // relation line goes to RelationDefinition in the grammar instead.
      if (line.startsWith("(relation")) {
        // Parentheses and spaces are delimiters and are not returned, so only words and numbers
        // come back as tokens.
        val st = new StringTokenizer(line, "() ", false)
        // Discards the "relation" keyword.
        st.nextToken
        val name = st.nextToken
        val arity = st.nextToken.toInt
        val reltype = st.nextToken
        // Example: "(relation r 2 (supports (1 2) (3 4)))" leaves the tokens 1 2 3 4, so n = 4, m
        // = 2 and tuples = [[1,2],[3,4]].
        val n = st.countTokens
        // Arity must be positive, since zero makes this division throw; tokens past m * arity are
        // never read.
        val m = n / arity
        val tuples: Array[Array[Int]] = (1 to m).map { i => (1 to arity).map { j => st.nextToken.toInt }.toArray }.toArray
        RelationMap += (name -> RelationDef(name, reltype, tuples))
      } else {
        line match {
          // Lines that are empty or hold only whitespace are ignored.
          case empty() => ;
          case _ =>
            // Keeps only the text before the first ';' so that trailing comments do not reach the
            // grammar.
            val str = line.trim.split(';').head
            // A successful ParseResult prints as "[pos] parsed: ...", so the string test detects
            // success. A failing line is reported and skipped, and parsing goes on with the next
            // line.
            if (!parseAll(sugarCSP, str).toString.contains("parsed")) {
              println("ERR: " + line)
            }
        }
      }
    } finally src.close
    return csp
  }

  /**
   * wholeNumber accepts an optional leading minus; toInt throws NumberFormatException for digits
   * beyond the Int range.
   */
  def Integer: Parser[Int] = wholeNumber ^^ { t => t.toInt }
  /**
   * Must begin with a letter or underscore. Operator characters and brackets may follow, so text
   * such as x[1] or a+b reads as one name.
   */
  def Symbol = "[A-Za-z_][-\b0-\u10ffFF\\+\\*\\/\\%\\=\\<\\>\\!\\&a-zA-Z0-9_\\[\\]]*".r
  /**
   * Marks an omitted field in a cumulative task.
   */
  def Nil = """nil""".r

  // Domain
  def DomainDefinition = ("(domain" ~> DomainName) ~ LowerBound ~ (UpperBound <~ ")") ^^ {
    // Examples: "(domain d 0 9)" gives bounds 0..9, "(domain d (1 (3 5)))" gives 1,3,4,5, and
    // "(domain d 7)" fails here at the missing upper bound and falls through to the single-value
    // form.
    case name ~ lb ~ ub => DomainMap += (name -> IntDomain(lb, ub))
  } | ("(domain" ~> DomainName) ~ ("(" ~> rep1(RangeDom) <~ ")" <~ ")") ^^ {
    case name ~ rs => DomainMap += (name -> IntDomain(rs.flatten))
  } | ("(domain" ~> DomainName) ~ (Value <~ ")") ^^ {
    case name ~ v => DomainMap += (name -> IntDomain(Seq(v)))
  }
  def DomainName = Symbol
  def LowerBound = Integer
  def UpperBound = Integer
  def Value = Integer
  /**
   * Either a bare value or an inclusive (lb ub) pair; a pair with lb > ub yields no values.
   */
  def RangeDom: Parser[Seq[Int]] = (Integer ^^ { t => Seq(t) }) | ("(" ~> Integer) ~ (Integer <~ ")") ^^ {
    case lb ~ ub => (lb to ub)
  }

  // Variable
  def IntegerVariableDefinition = ("(int" ~> IntegerVariableName) ~ DomainName <~ ")" ^^ {
    case intname ~ dom =>
      // A name already in VarMap keeps its first Var and domain, and the new domain is ignored.
      // addVar is still called with that Var.
      val intvar = VarMap.getOrElse(intname, {
        VarMap += (intname -> Var(intname, DomainMap(dom)))
        VarMap(intname)
      })
      csp.addVar(intvar)
  } | ("(int" ~> IntegerVariableName) ~ LowerBound ~ UpperBound <~ ")" ^^ {
    case intname ~ lb ~ ub =>
      val intvar = VarMap.getOrElse(intname, {
        VarMap += (intname -> Var(intname, IntDomain(lb, ub)))
        VarMap(intname)
      })
      csp.addVar(intvar)
  } | ("(int" ~> IntegerVariableName) ~ ("(" ~> rep1(RangeDom) <~ ")" <~ ")") ^^ {
    case intname ~ rs =>
      val intvar = VarMap.getOrElse(intname, {
        VarMap += (intname -> Var(intname, IntDomain(rs.flatten)))
        VarMap(intname)
      })
      csp.addVar(intvar)
  } | ("(int" ~> IntegerVariableName) ~ Value <~ ")" ^^ {
    case intname ~ v =>
      val intvar = VarMap.getOrElse(intname, {
        // A fixed value becomes the one-point domain v..v.
        VarMap += (intname -> Var(intname, IntDomain(v, v)))
        VarMap(intname)
      })
      csp.addVar(intvar)
  }
  def IntegerVariableName = Symbol

  /**
   * An existing name is reused as-is, just as for integer variables.
   */
  def BooleanVariableDefinition = "(" ~> ("bool" ~ BooleanVariableName) <~ ")" ^^ {
    case _ ~ boolname =>
      val boolvar = VarMap.getOrElse(boolname, {
        VarMap += (boolname -> Var(boolname, BoolDomain))
        VarMap(boolname)
      })
      csp.addVar(boolvar)
  }
  def BooleanVariableName = Symbol

  // Term
  // An unknown name fails rather than throws, so after a keyword that only begins a longer word
  // ("le" of "lex_less") the parser goes on to the other forms.
  def SugarTerm: Parser[Term] = Integer ^^ { x => Num(x) } | IntegerVariableName ^? { case x if VarMap.contains(x) => VarMap(x) } |
    "(" ~> ("abs" ~ SugarTerm) <~ ")" ^^ { case _ ~ term => Abs(term) } |
    "(" ~> ("neg" ~ SugarTerm) <~ ")" ^^ { case _ ~ term => Neg(term) } |
    "(" ~> ("add" ~ rep(SugarTerm)) <~ ")" ^^ { case _ ~ terms => Add(terms) } |
    "(" ~> ("+" ~ rep(SugarTerm)) <~ ")" ^^ { case _ ~ terms => Add(terms) } |
    "(" ~> ("sub" ~ SugarTerm ~ rep1(SugarTerm)) <~ ")" ^^ { case _ ~ term ~ terms => Sub(List(term) ++ terms) } |
    "(" ~> ("-" ~ SugarTerm ~ rep1(SugarTerm)) <~ ")" ^^ { case _ ~ term ~ terms => Sub(List(term) ++ terms) } |
    "(" ~> ("-" ~ SugarTerm) <~ ")" ^^ { case _ ~ term => Neg(term) } |
    "(" ~> ("mul" ~ SugarTerm ~ SugarTerm) <~ ")" ^^ { case _ ~ term1 ~ term2 => Mul(term1, term2) } |
    "(" ~> ("*" ~ SugarTerm ~ SugarTerm) <~ ")" ^^ { case _ ~ term1 ~ term2 => Mul(term1, term2) } |
    "(" ~> ("div" ~ SugarTerm ~ SugarTerm) <~ ")" ^^ { case _ ~ term1 ~ term2 => Div(term1, term2) } |
    "(" ~> ("/" ~ SugarTerm ~ SugarTerm) <~ ")" ^^ { case _ ~ term1 ~ term2 => Div(term1, term2) } |
    "(" ~> ("mod" ~ SugarTerm ~ SugarTerm) <~ ")" ^^ { case _ ~ term1 ~ term2 => Mod(term1, term2) } |
    "(" ~> ("%" ~ SugarTerm ~ SugarTerm) <~ ")" ^^ { case _ ~ term1 ~ term2 => Mod(term1, term2) } |
    "(" ~> ("pow" ~ SugarTerm ~ SugarTerm) <~ ")" ^^ { case _ ~ term1 ~ term2 => Pow(term1, term2) } |
    "(" ~> ("min" ~ SugarTerm ~ rep1(SugarTerm)) <~ ")" ^^ { case _ ~ term ~ terms => Min(List(term) ++ terms) } |
    "(" ~> ("max" ~ SugarTerm ~ rep1(SugarTerm)) <~ ")" ^^ { case _ ~ term ~ terms => Max(List(term) ++ terms) } |
    "(" ~> ("if" ~ LogicalFormula ~ SugarTerm ~ SugarTerm) <~ ")" ^^ { case _ ~ c ~ t1 ~ t2 => If(c, t1, t2) }

  // Relation
  def RelationDefinition = "(" ~> "relation" ~ RelationName ~ Arity ~ (RelationBody <~ ")") ^^ {
    // The arity is read and dropped; tuple lengths come from the tuples as written.
    case _ ~ relname ~ _ ~ body => RelationMap += (relname -> RelationDef(relname, body._1, body._2))
  }
  def RelationName = Symbol
  def Arity = Integer
  def RelationBody = "(" ~> RelationType ~ (rep(Tuple) <~ ")") ^^ { case reltype ~ tuples => (reltype, tuples.toArray) }
  /**
   * RelationDef.generateWith dispatches on exactly these two words.
   */
  def RelationType = ("supports" | "conflicts")
  def Tuple = ("(" ~> rep1(Integer) <~ ")") ^^ { case t => t.toArray }

  // Predicate
  def PredicateDefinition = "(" ~> "predicate" ~ PredicateHead ~ (PredicateBody <~ ")") ^^ {
    // The body was parsed while the parameters sat in VarMap, so it refers to the parameter Var
    // objects themselves.
    case _ ~ head ~ body =>
      val (name, vars) = head
      PredicateMap += (name -> PredicateDef(name, vars, body))
      // Parameters are local: a name that no declaration holds leaves the map again.
      VarMap --= vars.filterNot(csp.vars.contains).map(_.name)
  }
  def PredicateHead = ("(" ~> PredicateName) ~ (rep(Parameter) <~ ")") ^^ {
    case name ~ varnames =>
      // Parameters go into the shared VarMap as Boolean vars unless the name already exists, so
      // the body can name them.
      val vars = varnames.map { vname =>
        VarMap.getOrElse(vname, {
          // A new parameter gets BoolDomain whatever role it plays in the body; generateWith
          // replaces it by the actual argument.
          VarMap += (vname -> Var(vname, BoolDomain))
          VarMap(vname)
        })
      }
      (name, vars)
  }
  def PredicateName = Symbol
  def Parameter = IntegerVariableName
  def PredicateBody = LogicalFormula

  // Constraint
  def Constraint = LogicalFormula ^^ { t => csp.addCtr(t) }

  /**
   * Atomic forms are tried first. A keyword such as "not" is no relation or predicate name, so the
   * parser backtracks to the forms below.
   */
  def LogicalFormula: Parser[Ctr] = AtomicFormula |
    "(" ~> ("not" ~ LogicalFormula) <~ ")" ^^ { case _ ~ ctr => Not(ctr) } |
    "(" ~> ("!" ~ LogicalFormula) <~ ")" ^^ { case _ ~ ctr => Not(ctr) } |
    "(" ~> ("and" ~ rep(LogicalFormula)) <~ ")" ^^ { case _ ~ ctrs => if (ctrs.size == 0) TRUE else And(ctrs) } |
    "(" ~> ("&&" ~ rep(LogicalFormula)) <~ ")" ^^ { case _ ~ ctrs => if (ctrs.size == 0) TRUE else And(ctrs) } |
    "(" ~> ("or" ~ rep(LogicalFormula)) <~ ")" ^^ { case _ ~ ctrs => if (ctrs.size == 0) FALSE else Or(ctrs) } |
    "(" ~> ("||" ~ rep(LogicalFormula)) <~ ")" ^^ { case _ ~ ctrs => if (ctrs.size == 0) FALSE else Or(ctrs) } |
    "(" ~> ("imp" ~ LogicalFormula ~ LogicalFormula) <~ ")" ^^ { case _ ~ ctr1 ~ ctr2 => Imp(ctr1, ctr2) } |
    "(" ~> ("=>" ~ LogicalFormula ~ LogicalFormula) <~ ")" ^^ { case _ ~ ctr1 ~ ctr2 => Imp(ctr1, ctr2) } |
    "(" ~> ("xor" ~ LogicalFormula ~ LogicalFormula) <~ ")" ^^ { case _ ~ ctr1 ~ ctr2 => Xor(ctr1, ctr2) } |
    "(" ~> ("iff" ~ LogicalFormula ~ LogicalFormula) <~ ")" ^^ { case _ ~ ctr1 ~ ctr2 => Iff(ctr1, ctr2) }

  /**
   * The literals come first, so "true" and "false" are never read as variable names. A bare name
   * not in VarMap makes VarMap(v) throw instead of failing.
   */
  def AtomicFormula: Parser[Ctr] = "false" ^^ { _ => FALSE } | "true" ^^ { _ => TRUE } |
    BooleanVariableName ^^ { v => new BoolVar(VarMap(v)) } |
    "(" ~> ("eq" ~ SugarTerm ~ SugarTerm) <~ ")" ^^ { case _ ~ term1 ~ term2 => Eq(term1, term2) } |
    "(" ~> ("=" ~ SugarTerm ~ SugarTerm) <~ ")" ^^ { case _ ~ term1 ~ term2 => Eq(term1, term2) } |
    "(" ~> ("ne" ~ SugarTerm ~ SugarTerm) <~ ")" ^^ { case _ ~ term1 ~ term2 => Ne(term1, term2) } |
    "(" ~> ("!=" ~ SugarTerm ~ SugarTerm) <~ ")" ^^ { case _ ~ term1 ~ term2 => Ne(term1, term2) } |
    "(" ~> ("le" ~ SugarTerm ~ SugarTerm) <~ ")" ^^ { case _ ~ term1 ~ term2 => Le(term1, term2) } |
    "(" ~> ("<=" ~ SugarTerm ~ SugarTerm) <~ ")" ^^ { case _ ~ term1 ~ term2 => Le(term1, term2) } |
    "(" ~> ("lt" ~ SugarTerm ~ SugarTerm) <~ ")" ^^ { case _ ~ term1 ~ term2 => Lt(term1, term2) } |
    "(" ~> ("<" ~ SugarTerm ~ SugarTerm) <~ ")" ^^ { case _ ~ term1 ~ term2 => Lt(term1, term2) } |
    "(" ~> ("ge" ~ SugarTerm ~ SugarTerm) <~ ")" ^^ { case _ ~ term1 ~ term2 => Ge(term1, term2) } |
    "(" ~> (">=" ~ SugarTerm ~ SugarTerm) <~ ")" ^^ { case _ ~ term1 ~ term2 => Ge(term1, term2) } |
    "(" ~> ("gt" ~ SugarTerm ~ SugarTerm) <~ ")" ^^ { case _ ~ term1 ~ term2 => Gt(term1, term2) } |
    "(" ~> (">" ~ SugarTerm ~ SugarTerm) <~ ")" ^^ { case _ ~ term1 ~ term2 => Gt(term1, term2) } |
    ("(" ~> (RelationName ^? { case n if RelationMap.contains(n) || PredicateMap.contains(n) => n })) ~ (rep(SugarTerm) <~ ")") ^^ {
      case name ~ terms =>
        // Relation names take precedence over predicate names. A name in neither map fails here,
        // so the global constraints below get their turn.
        if (RelationMap.contains(name)) {
          val rel = RelationMap(name)
          // Relation arguments must be plain variables; any other term makes the cast throw
          // ClassCastException.
          val vars = terms.map(_.asInstanceOf[Var])
          // Arguments line up with tuple columns by position.
          rel.generateWith(vars)
        } else {
          val pred = PredicateMap(name)
          // Predicate arguments may be numbers or variables; a compound term such as (add x 1)
          // makes the cast throw.
          val vars = terms.map(_.asInstanceOf[NumOrVar])
          pred.generateWith(vars)
        }
    } | AllDifferentConstraint |
    WeightedSumConstraint |
    CumulativeConstraint |
    ElementConstraint |
    DisjunctiveConstraint |
    Lex_lessConstraint |
    Lex_lesseqConstraint |
    NvalueConstraint |
    Global_cardinalityConstraint |
    Global_cardinality_with_costsConstraint |
    CountConstraint

  // Alldifferent
  def AllDifferentConstraint = "(" ~> ("alldifferent" ~ rep(SugarTerm)) <~ ")" ^^ { case _ ~ terms => new AllDifferent(terms) } |
    "(" ~> ("alldifferent" ~ ("(" ~> rep(SugarTerm))) <~ ")" <~ ")" ^^ { case _ ~ terms => new AllDifferent(terms) }

  // Weightedsum
  def WeightedSumConstraint = "(" ~> "weightedsum" ~ ("(" ~> rep(WeightedPair) <~ ")") ~ ComparisonName ~ (SugarTerm <~ ")") ^^ {
    // Pairs are (weight, term), but WeightedSum takes terms first. For "((2 x) (3 y)) le 10" that
    // gives terms [x, y], weights [2, 3], LeCmp and the term 10.
    case _ ~ terms ~ cmp ~ term => new WeightedSum(terms.map(_._2), terms.map(_._1), cmp, term)
  }
  def WeightedPair = "(" ~> (Weight ~ SugarTerm) <~ ")" ^^ { case weight ~ term => (weight, term) }
  def Weight = Integer ^^ { x => new Num(x) }
  /**
   * Only the word forms are accepted here, not symbols such as "<=".
   */
  def ComparisonName: Parser[Comparator] = ("eq" ^^ { _ => EqCmp } | "ne" ^^ { _ => NeCmp } | "le" ^^ { _ => LeCmp } |
    "lt" ^^ { _ => LtCmp } | "ge" ^^ { _ => GeCmp } | "gt" ^^ { _ => GtCmp })

  // Cumulative
  def CumulativeConstraint = "(" ~> "cumulative" ~ ("(" ~> rep(Task) <~ ")") ~ (Limit <~ ")") ^^ {
    // Example: the task (nil d e h) gets origin e - d, built with the csp Term operators.
    case _ ~ tasks ~ limit =>
      // A nil origin, duration or end follows from the other two, so the lists stay aligned with
      // tasks.
      val origins = tasks.map(t => t._1.getOrElse(t._3.get - t._2.get))
      // A nil duration is derived as end minus origin.
      val lengths = tasks.map(t => t._2.getOrElse(t._3.get - t._1.get))
      val heights = tasks.map(_._4).flatten
      // A nil end is derived as origin plus duration.
      val ends = tasks.map(t => t._3.getOrElse(t._1.get + t._2.get))
      // The summed heights must stay at or below limit, hence LeCmp.
      new Cumulative(origins, lengths, heights, LeCmp, limit, ends)
  }
  def Task = "(" ~> Origin ~ DurationCum ~ End ~ (Height <~ ")") ^^ {
    case og ~ dr ~ end ~ ht =>
      // At least three of the four fields must be present, so at most one is nil. The .get calls
      // that derive a nil field therefore always find values; two nils throw
      // IllegalArgumentException.
      require(List(og, dr, end, ht).flatten.size >= 3)
      (og, dr, end, ht)
  }
  /**
   * "nil" is tried before SugarTerm, so it is never taken as a variable name in a task.
   */
  def Origin = (Nil ^^ { str => None }) | SugarTerm ^^ { Some(_) }
  def DurationCum = (Nil ^^ { str => None }) | SugarTerm ^^ { Some(_) }
  def End = (Nil ^^ { str => None }) | SugarTerm ^^ { Some(_) }
  def Height = (Nil ^^ { str => None }) | SugarTerm ^^ { Some(_) }
  def Limit = SugarTerm

  // Element
  def ElementConstraint = "(" ~> "element" ~ Index ~ ("(" ~> rep1(SugarTerm) <~ ")") ~ (ValueEle <~ ")") ^^ {
    case _ ~ indx ~ terms ~ value =>
      // The 1 is the index base, matching Sugar's 1-origin indexing.
      new Element(terms, EqCmp, value, 1, Some(indx))
  }
  def Index = SugarTerm
  def ValueEle = SugarTerm

  // Disjunctive
  def DisjunctiveConstraint = "(" ~> "disjunctive" ~ ("(" ~> rep1(TaskDis)) <~ (")" <~ ")") ^^ {
    case _ ~ tasks =>
      // Each task's origin and duration are wrapped in one-element lists for NoOverlap.
      val origins = tasks.map { t => List(t._1) }
      val durations = tasks.map { t => List(t._2) }
      new NoOverlap(origins, durations, false)
  }
  def TaskDis = "(" ~> OriginDis ~ (DurationDis <~ ")") ^^ { case org ~ dur => (org, dur) }
  def OriginDis = SugarTerm
  def DurationDis = SugarTerm

  // Lex
  def Lex_lessConstraint = "(" ~> "lex_less" ~ Vector ~ (Vector <~ ")") ^^ {
    // "(lex_lesseq ...)" first matches the literal "lex_less" here. Vector then fails on "eq", and
    // Lex_lesseqConstraint, tried next, takes the line.
    case _ ~ vec1 ~ vec2 => new Lex(List(vec1, vec2), LtCmp)
  }

  def Lex_lesseqConstraint = "(" ~> "lex_lesseq" ~ Vector ~ (Vector <~ ")") ^^ {
    case _ ~ vec1 ~ vec2 => new Lex(List(vec1, vec2), LeCmp)
  }
  /**
   * A vector needs at least one term.
   */
  def Vector = "(" ~> rep1(SugarTerm) <~ ")"

  // nvalue
  def NvalueConstraint = "(" ~> "nvalue" ~ SugarTerm ~ ("(" ~> rep1(SugarTerm) <~ ")" <~ ")") ^^ {
    case _ ~ _ ~ _ =>
      println("ERR: NvalueCtr")
      ???
  }

  // Global cardinality
  def Global_cardinalityConstraint: Parser[Ctr] = "(" ~> "global_cardinality" ~ ("(" ~> rep1(SugarTerm) <~ ")") ~ ("(" ~> rep1(Cardinality <~ ")") <~ ")") ^^ {
    case _ ~ _ ~ _ =>
      println("ERR: GlobalCardinaliryCtr")
      ???
  }

  def Global_cardinality_with_costsConstraint: Parser[Ctr] = "(" ~> "global_cardinality_with_costs" ~ ("(" ~> rep1(SugarTerm) <~ ")") ~ ("(" ~> rep1(Cardinality) <~ ")") ~ ("(" ~> rep1(CostTable) <~ ")") ~ (Cost <~ ")") ^^ {
    case _ ~ _ ~ _ ~ _ ~ _ =>
      println("ERR: GlobalCardinaliryCtr")
      ???
  }
  def Cardinality = "(" ~> ValueGc ~ (CountGc <~ ")") ^^ {
    case _ ~ _ =>
      println("ERR: GlobalCardinaliryCtr")
      ???
  }
  def ValueGc = Integer
  def CountGc = SugarTerm
  def CostTable = "(" ~> Integer ~ Integer ~ (Integer <~ ")") ^^ {
    case i1 ~ i2 ~ i3 =>
      (i1, i2, i3)
  }
  def Cost = SugarTerm

  // Count
  def CountConstraint: Parser[Ctr] = "(" ~> "count" ~ Value ~ ("(" ~> rep1(SugarTerm) <~ ")") ~ ComparisonName ~ (SugarTerm <~ ")") ^^ {
    case _ ~ _ ~ _ ~ _ ~ _ =>
      println("ERR: CountCtr")
      ???
  }
  def valueCc = SugarTerm

  // Sugar
  def sugarCSP = (DomainDefinition | IntegerVariableDefinition | BooleanVariableDefinition |
    RelationDefinition | PredicateDefinition | Constraint)
}

/**
 * Substitutes actual arguments for the formal parameters, pairing them by position. Example:
 * predicate (p x y) with body (lt x y), applied as (p a 3), maps x to a and y to 3, and
 * ctr.replaceWith rewrites the body.
 */
case class PredicateDef(name: String, xs0: Seq[Var], ctr: Ctr) {
  def generateWith(xs1: Seq[NumOrVar]): Ctr = {
    // A call with the wrong number of arguments throws IllegalArgumentException.
    require(xs0.size == xs1.size)
    // The upcast to NumOrVar makes the map's key type match the argument type.
    val map = (0 until xs0.size).map(i => (xs0(i): NumOrVar) -> xs1(i)).toMap
    ctr.replaceWith(map)
  }
}

/**
 * Builds an extension constraint from the stored tuples over the given variables.
 */
case class RelationDef(name: String, reltype: String, tuples: Array[Array[Int]]) {
  /**
   * A reltype other than these two strings throws MatchError. The tokenizer path in parse stores
   * whatever word follows the arity.
   */
  def generateWith(xs: Seq[Var]): Ctr = reltype match {
    case "supports" => ExtensionSupport(xs.toArray, tuples, Set.empty)
    case "conflicts" => ExtensionConflict(xs.toArray, tuples, Set.empty)
  }
}
