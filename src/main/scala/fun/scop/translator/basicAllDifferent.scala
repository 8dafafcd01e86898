/*
 * Translates an AllDifferent constraint into pairwise disequalities over variables, replacing
 * non-variable terms with auxiliary variables whose defining equalities are enqueued on toLSum.
 * Without except values, the option digits add pigeonhole bounds and a permutation constraint;
 * with them, each disequality is relaxed.
 */
package fun.scop.translator

import fun.scop.csp._

case object basicAllDifferent {
  def apply(gc: AllDifferent, toLSum: TranslatorOnLSum,option:String="11"): Ctr = {
    val vars = gc.list.map{
      case v:Var => v
      case a: Term =>
        val sum = toLSum.transTerm(a)
        // A sum of exactly 1·x + 0 reuses x instead of creating an auxiliary.
        if( sum.axs.size==1 && sum.axs.values.head==1 && sum.b==0)
          sum.axs.keys.head
        else{
          val aux = toLSum.issueAuxVar(sum,Some(sum.getDomain))
          toLSum.enqCtr(aux===sum)
          aux
        }
    }
    val basic = (0 until vars.size).flatMap {
      i => ((i + 1) until vars.size).map {
        j => vars(i) !== vars(j)
      }
    }

    def perm(ub: Seq[Int], lb: Seq[Int]) = {
      // For example, three variables over 1..3 give 3-1+1 = 3, so every value must occur.
      if (ub.max - lb.min + 1 == vars.size) {
        And((lb.min to ub.max).map { num =>
          Or(vars.map { x => x === num })
        })
      } else TRUE
    }

    gc match {
      case AllDifferent(_, Nil) =>
        val lb = vars.map(_.getDom.lb)
        val ub = vars.map(_.getDom.ub)
        val ph = And(
          Or(vars.map { x => !(x < lb.min + vars.size - 1) }),
          Or(vars.map { x => !(x > ub.max - vars.size + 1) })
        )
        option match {
          case "00" => And(basic)
          case "01" => And(And(basic), ph)
          case "10" => And(And(basic), perm(ub,lb))
          case "11" => And(And(basic), ph,perm(ub,lb))
        }

      case AllDifferent(_, seq) =>
        // A disequality is relaxed only when its first variable takes an excepted value.
        And(basic.map { c => Or(c +: gc.except.map { n => c.t1 === n }) })
    }
  }

}
