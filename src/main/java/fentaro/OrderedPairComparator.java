/*
 * Orders edges by their target nodes under nodeOrder, and edges sharing a target by cost, then the
 * tie order. A target with a negative rank entry is replaced by the source w of the edge linked
 * before that edge (prevOut, else prevIn), and the edge's own source is then compared with w.
 */
package fentaro;

import java.util.Comparator;

final class OrderedPairComparator implements Sortable, Comparator {

    final Comparator nodeOrder;
    final Comparator costOrder;
    final Comparator tieOrder;
    final int[] rank;

    OrderedPairComparator(int[] rank, Comparator nodeOrder,
            Comparator costOrder, Comparator tieOrder) {
        this.rank = rank;
        this.nodeOrder = nodeOrder;
        this.costOrder = costOrder;
        this.tieOrder = tieOrder;
    }

    public final int compare(Object f, Object g) {
        Edge l1 = (Edge) f;
        Edge l2 = (Edge) g;

        Node2 n1 = l1.target;
        Node2 n2 = l2.target;

        // A shared target skips nodeOrder entirely.
        if (n1 == n2) {
            int res;
            if ((res = costOrder.compare(l1, l2)) == 0) {
                res = tieOrder.compare(l1, l2);
            }
            return res;

        }

        if (rank[n1.getIndex()] < 0) {
            // The preceding linked edge must exist, since e1.source is read without a null check.
            Edge e1 = (l1.prevOut == null ? l1.prevIn : l1.prevOut);
            Node2 w1 = e1.source;

            if (rank[n2.getIndex()] < 0) {
                Edge e2 = (l2.prevOut == null ? l2.prevIn : l2.prevOut);
                Node2 w2 = e2.source;

                int res1 = nodeOrder.compare(l1.source, w1);
                int res2 = nodeOrder.compare(l2.source, w2);
                // E.g. res1 = -1 and res2 = 1 returns 1, putting l1 after l2.
                if (res1 < 0) {
                    if (res2 > 0) {
                        return 1;
                    }
                } else if (res2 < 0) {
                    return -1;
                }
                int res;
                // Arguments are swapped in these three steps, so a later w or e sorts first.
                if ((res = nodeOrder.compare(w2, w1)) == 0) {
                    if ((res = costOrder.compare(e2, e1)) == 0) {
                        if ((res = tieOrder.compare(e2, e1)) == 0) {
                            // The sign of res1 sets the direction of the target-index order; a
                            // res1 of 0 yields 0.
                            return res1 * Comparisons.compare(n1.getIndex(), n2.getIndex());
                        }
                    }
                }
                return res;
            } else {
                return nodeOrder.compare(w1, l1.source);
            }
        }

        if (rank[n2.getIndex()] < 0) {
            Edge e2 = (l2.prevOut == null ? l2.prevIn : l2.prevOut);
            Node2 w2 = e2.source;
            return nodeOrder.compare(l2.source, w2);
        }

        return nodeOrder.compare(n1, n2);
    }
}
