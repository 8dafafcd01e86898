package fun.scop

/** A variable lost its last value while translating: the problem is unsatisfiable. */
class ScopEmptyDomainFound(msg: String) extends ScopException(msg)
