package fun.scop.csp

/** Rank of an index in element, minimum and maximum: ANY, FIRST or LAST. */
abstract class TRank
