/*
 * A singleton ExtFlag that can be placed in an extensional constraint's flags set.
 */
package fun.scop.csp

object StaredTuple extends ExtFlag
