package fun.scop.csp

/** Unclean tuple contains '_' */
object UncleanTuple extends ExtFlag
