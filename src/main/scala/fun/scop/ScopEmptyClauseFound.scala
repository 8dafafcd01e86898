package fun.scop

/** A clause lost its last literal while propagating: the problem is unsatisfiable. */
class ScopEmptyClauseFound(msg: String) extends ScopException(msg)
