package fun.scop.csp

/**
 * Links a list of variables to other values.
 */
// σ[i] = |{j ∈ 1..n | x[j] = i}|
// Count σ(i) n { x(j) }
// 表示数组x里面，值为i的元素的数量为n
case class Count(list: Seq[Term], values: Seq[Term], cmp: Comparator, rhs: Term) extends GlobalCtr {
  /**
   * Values are gathered like list entries; rhs adds its own term set, and the constraint adds
   * itself.
   */
  val allTermSet: Set[Term] = s2set(list ++ values) ++ rhs.allTermSet + this

  /**
   * Whether the whole constraint is satisfied.
   * This method is usually used to check whether a solution is valid.
   */
  override def isSat(a: Assignment) = ???

  override def toString(): String =
    // Unlike WeightedSum, cmp and rhs are separated by spaces here.
    this.productPrefix + s"(${list.mkString("(", ",", ")")}," +
      s"${values.mkString("(", ",", ")")} $cmp $rhs)"

  override def replaceWith(var2var: Map[NumOrVar, NumOrVar]) = ???
}
