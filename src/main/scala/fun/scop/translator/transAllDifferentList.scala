/*
 * Rewrites an all-different-lists constraint as a conjunction over every pair of lists, each pair
 * needing some position where the two lists differ.
 */
package fun.scop.translator

import fun.scop.csp.{And, AllDifferentList, Ctr, Or}

case object transAllDifferentList {
  def apply(gc: AllDifferentList, toLSum: TranslatorOnLSum): Ctr = {
    val n = gc.lists.size
    // Every list is taken to have the first list's length; with no lists this index fails.
    val m = gc.lists(0).size

    gc match {
      case AllDifferentList(_, Nil) =>
        // With n = 3 lists, the pairs (0,1), (0,2) and (1,2) give three disjunctions.
        val basic = (0 until n).flatMap(i => ((i + 1) until n).map {
          j => Or((0 until m).map { k => gc.lists(i)(k) !== gc.lists(j)(k) })
        }
        )
        And(basic)
      case AllDifferentList(_, seq) =>
        val basicWithExcept = (0 until n).flatMap(i => ((i + 1) until n).map {
          j =>
            // A pair also holds when list i equals one of the except lists element by element.
            Or(
              Or((0 until m).map { k => gc.lists(i)(k) !== gc.lists(j)(k) }),
              Or( gc.except.map(l=>And((0 until m).map { k => gc.lists(i)(k) === l(k) })))
            )
        }
        )
        And(basicWithExcept)

    }

  }
}
