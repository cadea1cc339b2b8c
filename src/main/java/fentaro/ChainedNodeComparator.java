/*
 * Orders edges by cost, then a tie-breaker, then by where their target nodes lie in nodeOrder,
 * with an extra step for targets whose rank entry is negative. For such a target the edge is
 * measured against the source w of the edge linked before it (prevOut, else prevIn), so the edge
 * is placed by the node it continues from. Remaining ties fall through fallbackOrder, dynamicOrder
 * and finally the edge index.
 */
package fentaro;

import java.util.Comparator;

final class ChainedNodeComparator implements Sortable, Comparator {

    private final Comparator levelOrder;
    private final Comparator nodeOrder;
    private final Comparator costOrder;
    private final Comparator tieOrder;
    private final Comparator fallbackOrder;
    private Comparator dynamicOrder;
    /**
     * Indexed by node index, and only the sign of an entry is tested.
     */
    private final int[] rank;

    ChainedNodeComparator(
            int[] rank,
            Comparator levelOrder,
            Comparator nodeOrder,
            Comparator costOrder,
            Comparator tieOrder,
            Comparator fallbackOrder,
            Comparator dynamicOrder) {
        this.rank = rank;
        this.levelOrder = levelOrder;
        this.nodeOrder = nodeOrder;
        this.costOrder = costOrder;
        this.tieOrder = tieOrder;
        this.dynamicOrder = dynamicOrder;
        this.fallbackOrder = fallbackOrder;
    }

    private Comparator getDynamicOrder() {
        return this.dynamicOrder;
    }

    private void setDynamicOrder(Comparator _order) {
        this.dynamicOrder = _order;
    }

    public final int compare(Object f, Object g) {
        Edge l1 = (Edge) f;
        Edge l2 = (Edge) g;

        Node2 n1 = l1.source;
        Node2 n2 = l2.source;
        int res;
        if ((res = costOrder.compare(l1, l2)) == 0) {
            int tierres;
            if ((tierres = tieOrder.compare(l1, l2)) == 0) {
                Node2 m1 = l1.target;
                Node2 m2 = l2.target;

                // A negative rank on the target means l1 is compared through its preceding linked
                // edge, so that edge must exist here: e1.source is read without a null check.
                if (rank[m1.getIndex()] < 0) {
                    Edge e1 = ((l1.prevOut == null) ? l1.prevIn : l1.prevOut);

                    Node2 w1 = e1.source;
                    if (rank[m2.getIndex()] < 0) {
                        Edge e2 = (l2.prevOut == null ? l2.prevIn : l2.prevOut);
                        Node2 w2 = e2.source;
                        int res1 = nodeOrder.compare(n1, w1);
                        int res2 = nodeOrder.compare(n2, w2);
                        // If n1 lies before w1 while n2 lies after w2, l1 goes after l2, and the
                        // mirrored case (res1 >= 0, res2 < 0) puts l1 first; e.g. res1 = -1, res2
                        // = 1 returns 1.
                        if (res1 < 0) {
                            if (res2 > 0) {
                                return 1;
                            }
                        } else if (res2 < 0) {
                            return -1;
                        }
                        int nodtres;
                        // The arguments are swapped here and in the next two steps, so a later w
                        // or e sorts first.
                        if ((nodtres = nodeOrder.compare(w2, w1)) == 0) {
                            int costres;
                            if ((costres = costOrder.compare(e2, e1)) == 0) {
                                int tierres2;
                                if ((tierres2 = tieOrder.compare(e2, e1)) == 0) {
                                    // When all else ties, the sign of res1 sets the direction of
                                    // the target-index order, and a res1 of 0 yields 0.
                                    return res1 * Comparisons.compare(m1.getIndex(), m2.getIndex());
                                } else {
                                    return tierres2;
                                }
                            } else {
                                return costres;
                            }
                        } else {
                            return nodtres;
                        }
                    } else {
                        // Only m1 has a negative rank, so l1 is placed by how w1 stands against
                        // n1.
                        return nodeOrder.compare(w1, n1);
                    }
                }
                // Reached only when m1 has a rank of zero or more; l2 alone is compared through
                // its preceding edge.
                if (rank[m2.getIndex()] < 0) {
                    Edge e2 = (l2.prevOut == null ? l2.prevIn : l2.prevOut);
                    Node2 w2 = e2.source;
                    return nodeOrder.compare(n2, w2);
                }

                // Neither target has a negative rank: plain target order, then fallbackOrder,
                // dynamicOrder and the edge index.
                if ((res = nodeOrder.compare(m1, m2)) == 0) {
                    if ((res = fallbackOrder.compare(l1, l2)) == 0) {
                        if ((res = dynamicOrder.compare(l1, l2)) == 0) {
                            return Comparisons.compare(l1.index(), l2.index());
                        }
                    }
                }
            } else {
                res = tierres;
            }
        }

        return res;
    }
}
