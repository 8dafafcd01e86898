package fun.scop.csp

/** What is searched for: SATISFIABILITY. */
abstract class SearchGoal
