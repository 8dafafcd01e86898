package fun.scop.translator

import fun.scop.csp._

case object transCircuit {

  def methodBasic(gc: Circuit, toLSum: TranslatorOnLSum): Ctr = {
    // xi = j: successor of i is j
    // oi = j: order of i is j
    // bi=1: i is not a dummy node
    // f: first non-dummy node
    // e: end node (xe=f)
    // The number of nodes is n+1. The nodes are indexed by 0,...,n
    // The index 0 is a dummy node so that the circuit may be partial.
    val n = gc.list.size-1

    val xs = gc.list.map(toLSum.transTerm)

    val os = xs.map(x => toLSum.issueAuxVar(
      gc,
      Some(IntDomain(0, n)),
      Some(s"${x} os")
    ))
    val bs = xs.map(x => toLSum.issueAuxVar(
      gc,
      Some(IntDomain(0, 1)),
      Some(s"${x} bs")
    ))

    val c0 = for (i <- 0 to n) yield {(xs(i) === i) <==> (bs(i) <= 0)} // xi=i <==> bi=0

    val f = toLSum.issueAuxVar(
      gc,
      Some(IntDomain(0, n)),
      Some(s"f")
    )
    // Each term is i when bs(i)=1 and n when bs(i)=0, so f is the lowest non-dummy index, e.g.
    // n=2, bs=(0,1,1) gives min(2,1,2)=1.
    val c1 = f === Min((for (i <- 0 to n) yield int2term(n) + new Mul(bs(i), int2term(i-n))))

    val c2 = for (i <- 0 to n) yield {(f === i) ==> ((os(i) === 0) && bs(i) > 0)}
    val c3 = f < n

    // Orders rise by one along each successor edge except the closing edge back into f, which
    // holds order 0.
    val c4 = for (i <- 0 to n; v <- xs(i).getDomain.valueList) yield {
      ((bs(i) === 1) && (xs(i) !== f)) ==> ((xs(i) === v) ==> (os(v) === os(i) + 1))
    }
    val e = toLSum.issueAuxVar(
      gc,
      Some(IntDomain(0, n)),
      Some(s"e")
    )
    val c5 = new Lt(f, e)

    val c6 = for (i <- 0 to n) yield {
      (e === i) ==> ((xs(i) === f) && bs(i) > 0)
    }
    val c7 = new AllDifferent(xs)

    // path elimination constraint
    val c8 = new AllDifferent(os)
    And(Seq(And(c0), c1, And(c2), c3, And(c4), c5, And(c6), c7, c8))
  }

  def methodHamiltonian(gc: Circuit, toLSum: TranslatorOnLSum): Ctr = {
    // x_i = j: the successor of i is j

    val n = gc.list.size-1

    val xs = gc.list.map(toLSum.transTerm)

    val os = xs.map(x => toLSum.issueAuxVar(
      gc,
      Some(IntDomain(0, n)),
      Some(s"${x} os")
    ))

    // Node 0 has order 0 and each step adds one, while an edge back into 0 demands order n, so the
    // cycle passes through all n+1 nodes.
    val cs0 = for (i <- 0 to n; v <- xs(i).getDomain.valueList; if v != i) yield {
      if (v != 0) {
        (xs(i) === v) ==> (os(v) === os(i) + 1)
      } else {
        (xs(i) === 0) ==> (os(i) === n)
      }
    }
    val cs = cs0 :+ (os(0) === 0)

    And(cs)
  }

  def apply(gc: Circuit, toLSum: TranslatorOnLSum): Ctr = {
    // Nodes numbered from startIndex are shifted to be numbered from 0.
    val s = gc.startIndex.getOrElse(0)
    if (s != 0) return apply(Circuit(gc.list.map(t => Sub(t, Num(s))), Some(0), gc.size), toLSum)
    val n = gc.list.size-1
    val xs = gc.list.map(toLSum.transTerm)
    // If any variable may point to itself, nodes can be left off the circuit and need dummy flags;
    // otherwise every node is on it.
    val c = if ((0 to n).exists(i => xs(i).getDomain.valueList.contains(i))) {
      methodBasic(gc, toLSum)
    } else {
      methodHamiltonian(gc, toLSum)
    }
    // A size counts the nodes off their own loop.
    gc.size.fold(c)(k => And(c, Add(for (i <- 0 to n) yield xs(i) !== i) === k))
  }

}
