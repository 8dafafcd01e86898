package fun.scop.csp

/** Features of the tuples of an extension constraint: StaredTuple, UncleanTuple. */
abstract class ExtFlag
