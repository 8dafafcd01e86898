/*
 * FIRST is a singleton TRank value, so it can be compared by reference.
 */
package fun.scop.csp

object FIRST extends TRank
