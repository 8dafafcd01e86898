package fun.scop.translator

import fun.scop.ScopException
import fun.scop.csp._

/**
 * Each list lexicographically cmp the next one. a before b: a(0) < b(0), or a(0) = b(0) and the
 * tails are in order; the last position decides between strict and not.
 */
case object transLex {
  def less(a: Seq[Term], b: Seq[Term], strict: Boolean): Ctr =
    if (a.size == 1) (if (strict) Lt(a.head, b.head) else Le(a.head, b.head))
    else Or(Lt(a.head, b.head), And(Eq(a.head, b.head), less(a.tail, b.tail, strict)))

  def apply(gc: Lex): Ctr = And(gc.lists.sliding(2).filter(_.size == 2).map { p =>
    val (a, b) = (p(0), p(1))
    gc.cmp match {
      case LtCmp => less(a, b, strict = true)
      case LeCmp => less(a, b, strict = false)
      case GtCmp => less(b, a, strict = true)
      case GeCmp => less(b, a, strict = false)
      case c => throw new ScopException(s"lex with $c has no translation: $gc")
    }
  }.toSeq)
}
