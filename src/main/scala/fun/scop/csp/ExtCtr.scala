package fun.scop.csp

/** Abstract class for extensional constraints. */
abstract class ExtCtr extends Ctr {
  /** Scope of variables */
  val xs: Array[Var] 

  /** the list of allowed (support) or forbidden (conflict) t-uples. */
  val table: Array[Array[Int]] 

  /** Features of tuples. */
  val flags: Set[ExtFlag]

  /**
   * May be None, so readers must handle the absent case.
   */
  val groupId: Option[String] 

  /** The type of table, being 'support' or 'conflict'. */
  val ExtType: String
}
