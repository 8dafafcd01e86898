/*
 * Encodes a knapsack as two weighted sums over the same variables, bounding weight and profit.
 */
package fun.scop.translator

import fun.scop.csp._

case object transKnapsack {
  def apply(gc: Knapsack): Ctr = {
    val xs = gc.list
    val ws = gc.weights
    val ps = gc.profits
    val wc = WeightedSum(xs, ws.map(Num(_)), gc.wcmp, gc.wrhs)
    val pc = WeightedSum(xs, ps.map(Num(_)), gc.pcmp, gc.prhs)
    And(wc, pc)
  }
}
