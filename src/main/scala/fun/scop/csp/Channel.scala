package fun.scop.csp

/** The channel constraint in its three forms. */
abstract class Channel extends GlobalCtr

object Channel {
  /** list(i) = j iff list(j) = i */
  def apply(list: Seq[Var], startIndex: Int): ChannelBasic = ChannelBasic(list, startIndex)

  /** list1(i) = j iff list2(j) = i */
  def apply(list1: Seq[Var], startIndex1: Int, list2: Seq[Var], startIndex2: Int): ChannelLists =
    ChannelLists(list1, startIndex1, list2, startIndex2)

  /** list(i) = 1 iff value = i */
  def apply(list: Seq[Var], value: Var, startIndex: Int): ChannelValue = ChannelValue(list, value, startIndex)
}
