/*
 * Orders edges as ChainedNodeComparator does but from the other end: after cost and the
 * tie-breaker it looks at source nodes. An edge whose source has a negative rank entry is measured
 * against the target w of the edge linked after it (nextOut, else nextIn), and its own target is
 * compared with w. Remaining ties go through fallbackOrder, dynamicOrder and the edge index.
 */
package fentaro;

import java.util.Comparator;

final class MirroredChainComparator implements Sortable, Comparator {

    private final Comparator levelOrder;
    private final Comparator nodeOrder;
    private final Comparator costOrder;
    private final Comparator tieOrder;
    private final Comparator fallbackOrder;
    private Comparator dynamicOrder;
    /**
     * Indexed by node index; compare tests only the sign of an entry.
     */
    private final int[] rank;

    MirroredChainComparator(int[] rank,
            Comparator levelOrder, Comparator nodeOrder,
            Comparator costOrder, Comparator tieOrder,
            Comparator fallbackOrder, Comparator dynamicOrder) {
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

        Node2 n1 = l1.target;
        Node2 n2 = l2.target;

        int res;
        if ((res = costOrder.compare(l1, l2)) == 0) {
            int tierres;
            if ((tierres = tieOrder.compare(l1, l2)) == 0) {
                Node2 m1 = l1.source;
                Node2 m2 = l2.source;

                // A negative rank on the source needs a following linked edge, since e1.target is
                // read without a null check.
                if (rank[m1.getIndex()] < 0) {
                    Edge e1 = (l1.nextOut == null ? l1.nextIn : l1.nextOut);
                    Node2 w1 = e1.target;
                    if (rank[m2.getIndex()] < 0) {
                        Edge e2 = (l2.nextOut == null ? l2.nextIn : l2.nextOut);
                        Node2 w2 = e2.target;
                        int res1 = nodeOrder.compare(n1, w1);
                        int res2 = nodeOrder.compare(n2, w2);
                        // Opposite sides of w decide at once; e.g. res1 = -1 and res2 = 1 returns
                        // 1, putting l1 after l2.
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
                                    // The sign of res1 chooses ascending or descending source
                                    // index; a res1 of 0 yields 0.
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
                // its following edge.
                if (rank[m2.getIndex()] < 0) {
                    Edge e2 = ((l2.nextOut == null) ? l2.nextIn : l2.nextOut);
                    Node2 w2 = e2.target;
                    return nodeOrder.compare(n2, w2);
                }

                // Neither source has a negative rank: source order, then fallbackOrder,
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
