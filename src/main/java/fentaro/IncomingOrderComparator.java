/*
 * Orders edges by their source nodes, with a node-indexed rank array choosing the scheme. An edge
 * whose source has a negative entry is ranked through the edge after it in its own chain (nextOut,
 * else nextIn). Such edges split by whether their target orders before that follower's target,
 * then order by the followers. Other edges go by source position, then two edge keys, then edge
 * index. secondOrder compares nodes, thirdOrder and fourthOrder judge follower edges, and
 * fifthOrder and fallback judge the edges themselves.
 */
package fentaro;

import java.util.Comparator;

final class IncomingOrderComparator implements Sortable, Comparator {
  private final Comparator firstOrder;
  private final Comparator secondOrder;
  private final Comparator thirdOrder;
  private final Comparator fourthOrder;
  private final Comparator fifthOrder;
  /**
   * Package-visible and not final, unlike the other keys, so it can be replaced after
   * construction.
   */
  Comparator fallback;
  /**
   * Indexed by node index; only the sign of each source's entry is read.
   */
  private final int[] ranks;

  IncomingOrderComparator(int[] ranks, Comparator firstOrder, Comparator secondOrder,
                          Comparator thirdOrder, Comparator fourthOrder, Comparator fifthOrder,
                          Comparator fallback) {
    super();
    this.ranks = ranks;
    this.firstOrder = firstOrder;
    this.secondOrder = secondOrder;
    this.thirdOrder = thirdOrder;
    this.fourthOrder = fourthOrder;
    this.fallback = fallback;
    this.fifthOrder = fifthOrder;
  }

  private Comparator getFallback() {
    return this.fallback;
  }

  private void setFallback(Comparator fallback) {
    this.fallback = fallback;
  }

  @Override
  public final int compare(Object first, Object second) {
    Edge firstEdge = (Edge)first;
    Edge secondEdge = (Edge)second;
    Node2 firstTarget = firstEdge.target;
    Node2 secondTarget = secondEdge.target;
    Node2 firstSource = firstEdge.source;
    Node2 secondSource = secondEdge.source;
    // a negative rank on the source means the order is taken from the following edge
    if (this.ranks[firstSource.getIndex()] < 0) {
      Edge firstNext;
      // Requires nextOut or nextIn to be non-null; nextOut is used when both are set.
      Node2 firstNextTarget = (firstNext = null == firstEdge.nextOut ? firstEdge.nextIn
                                                                     : firstEdge.nextOut)
                                  .target;
      if (this.ranks[secondSource.getIndex()] < 0) {
        Edge secondNext;
        Node2 secondNextTarget = (secondNext = null == secondEdge.nextOut
                                                   ? secondEdge.nextIn
                                                   : secondEdge.nextOut)
                                     .target;
        // A negative value means the edge's target orders before its follower's target; such edges
        // sort after the rest, e.g. directions -1 and 0 give 1.
        int firstDirection = this.secondOrder.compare(firstTarget, firstNextTarget);
        int secondDirection = this.secondOrder.compare(secondTarget, secondNextTarget);
        if (firstDirection < 0) {
          if (secondDirection >= 0) {
            return 1;
          }
        } else if (secondDirection < 0) {
          return -1;
        }

        int byTarget;
        // The arguments are swapped, so within one direction a later follower target sorts first;
        // both edge keys below are swapped the same way.
        if ((byTarget = this.secondOrder.compare(secondNextTarget, firstNextTarget))
            == 0) {
          int byThird;
          if ((byThird = this.thirdOrder.compare(secondNext, firstNext))
              == 0) {
            int byFourth;
            if ((byFourth = this.fourthOrder.compare(secondNext, firstNext))
                == 0) {
              // Final tie-break on source index, signed by firstDirection; a direction of 0 makes
              // the pair equal.
              return Comparisons.compare(firstSource.getIndex(),
                                         secondSource.getIndex())
                     * firstDirection;
            } else {
              return byFourth;
            }
          } else {
            return byThird;
          }
        } else {
          return byTarget;
        }
      } else {
        // When only the first source is flagged, the answer comes from that edge's chain alone.
        // The next branch mirrors it, so reversing the arguments reverses the sign.
        return this.secondOrder.compare(firstNextTarget, firstTarget);
      }
    } else if (this.ranks[secondSource.getIndex()] < 0) {
      Node2 secondNextTarget =
          null == secondEdge.nextOut ? secondEdge.nextIn.target : secondEdge.nextOut.target;
      return this.secondOrder.compare(secondTarget, secondNextTarget);
    } else {
      int bySource;
      // For unflagged sources, source position decides first, and the edge index as last resort
      // keeps edges with distinct indices apart.
      if ((bySource = this.secondOrder.compare(firstSource, secondSource))
          == 0) {
        int byFifth;
        if ((byFifth = this.fifthOrder.compare(firstEdge, secondEdge))
            == 0) {
          int byFallback;
          if ((byFallback = this.fallback.compare(firstEdge, secondEdge))
              == 0) {
            return Comparisons.compare(firstEdge.index(), secondEdge.index());
          } else {
            return byFallback;
          }
        } else {
          return byFifth;
        }
      } else {
        return bySource;
      }
    }
  }
}
