/*
 * A singleton SearchGoal whose toString gives its own name, SATISFIABILITY.
 */
package fun.scop.csp

object SATISFIABILITY extends SearchGoal {override def toString = "SATISFIABILITY" }
