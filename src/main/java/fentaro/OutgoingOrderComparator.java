/*
 * Orders edges by their target nodes, with a node-indexed rank array choosing the scheme. An edge
 * whose target has a negative entry is ranked through the edge before it in its own chain
 * (prevOut, else prevIn). Such edges split by whether their source orders before that
 * predecessor's source, then order by the predecessors. Other edges go by target position, then
 * two edge keys, then edge index. secondOrder compares nodes, thirdOrder and fourthOrder judge
 * predecessor edges, and fifthOrder and fallback judge the edges themselves.
 */
package fentaro;

import java.util.Comparator;

final class OutgoingOrderComparator implements Sortable, Comparator {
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
   * Indexed by node index; only the sign of each target's entry is read.
   */
  private final int[] ranks;

  OutgoingOrderComparator(int[] ranks, Comparator firstOrder, Comparator secondOrder,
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
    Node2 firstSource = firstEdge.source;
    Node2 secondSource = secondEdge.source;
    Node2 firstTarget = firstEdge.target;
    Node2 secondTarget = secondEdge.target;
    // a negative rank on the target means the order is taken from the preceding edge
    if (this.ranks[firstTarget.getIndex()] < 0) {
      Edge firstPrevious;
      // Requires prevOut or prevIn to be non-null; prevOut is used when both are set.
      Node2 firstPreviousSource = (firstPrevious = null == firstEdge.prevOut ? firstEdge.prevIn
                                                                             : firstEdge.prevOut)
                                      .source;
      if (this.ranks[secondTarget.getIndex()] < 0) {
        Edge secondPrevious;
        Node2 secondPreviousSource = (secondPrevious = null == secondEdge.prevOut
                                                           ? secondEdge.prevIn
                                                           : secondEdge.prevOut)
                                         .source;
        // A negative value means the source orders before the predecessor's source; such edges
        // sort after the rest, e.g. directions -1 and 2 yield 1.
        int firstDirection = this.secondOrder.compare(firstSource, firstPreviousSource);
        int secondDirection = this.secondOrder.compare(secondSource, secondPreviousSource);
        if (firstDirection < 0) {
          if (secondDirection >= 0) {
            return 1;
          }
        } else if (secondDirection < 0) {
          return -1;
        }

        int bySource;
        // The arguments are swapped, so within one direction an edge whose predecessor source
        // comes later sorts first; both edge keys below are swapped the same way.
        if ((bySource = this.secondOrder.compare(secondPreviousSource, firstPreviousSource))
            == 0) {
          int byThird;
          if ((byThird = this.thirdOrder.compare(secondPrevious, firstPrevious))
              == 0) {
            int byFourth;
            if ((byFourth = this.fourthOrder.compare(secondPrevious, firstPrevious))
                == 0) {
              // Final tie-break on target index, signed by firstDirection; a direction of 0 makes
              // the pair equal.
              return Comparisons.compare(firstTarget.getIndex(),
                                         secondTarget.getIndex())
                     * firstDirection;
            } else {
              return byFourth;
            }
          } else {
            return byThird;
          }
        } else {
          return bySource;
        }
      } else {
        // When only the first target is flagged, the answer comes from that edge's chain alone.
        // The next branch mirrors it, so reversing the arguments reverses the sign.
        return this.secondOrder.compare(firstPreviousSource, firstSource);
      }
    } else if (this.ranks[secondTarget.getIndex()] < 0) {
      Node2 secondPreviousSource =
          null == secondEdge.prevOut ? secondEdge.prevIn.source : secondEdge.prevOut.source;
      return this.secondOrder.compare(secondSource, secondPreviousSource);
    } else {
      int byTarget;
      // For unflagged targets, target position decides first, and the edge index as last resort
      // keeps edges with distinct indices apart.
      if ((byTarget = this.secondOrder.compare(firstTarget, secondTarget))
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
        return byTarget;
      }
    }
  }
}
