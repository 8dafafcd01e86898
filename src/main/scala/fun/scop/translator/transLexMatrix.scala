package fun.scop.translator

import fun.scop.csp._

/** The rows, and the columns, are each lexicographically ordered by cmp. */
case object transLexMatrix {
  def apply(gc: LexMatrix): Ctr = And(Lex(gc.lists, gc.cmp), Lex(gc.lists.transpose, gc.cmp))
}
