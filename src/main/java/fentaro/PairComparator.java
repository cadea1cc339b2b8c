/*
 * Orders edges by their source nodes under nodeOrder, and edges sharing a source by cost, then the
 * tie order. A source with a negative rank entry is replaced by the target w of the edge linked
 * after that edge (nextOut, else nextIn), and the edge's own target is then compared with w.
 */
package fentaro;

import java.util.Comparator;

final class PairComparator implements Sortable, Comparator {

    final int[] rank;
    final Comparator nodeOrder;
    final Comparator costOrder;
    final Comparator tieOrder;

    PairComparator(int[] rank, Comparator nodeOrder,
            Comparator costOrder, Comparator tieOrder) {
        this.rank = rank;
        this.nodeOrder = nodeOrder;
        this.costOrder = costOrder;
        this.tieOrder = tieOrder;
    }

    
    public final int compare(Object f, Object g) {
        Edge l1 = (Edge) f;
        Edge l2 = (Edge) g;

        Node2 n1 = l1.source;
        Node2 n2 = l2.source;

        // A shared source skips nodeOrder entirely.
        if (n1 == n2) {
            int res;
            if ((res = costOrder.compare(l1, l2)) == 0) {
                res = tieOrder.compare(l1, l2);
            }
            return res;
        }

        if (rank[n1.getIndex()] < 0) {
            // The following linked edge must exist, since e1.target is read without a null check.
            Edge e1 = (l1.nextOut == null ? l1.nextIn : l1.nextOut);
            Node2 w1 = e1.target;
            if (rank[n2.getIndex()] < 0) {
                Edge e2 = (l2.nextOut == null ? l2.nextIn : l2.nextOut);
                Node2 w2 = e2.target;

                int res1 = nodeOrder.compare(l1.target, w1);
                int res2 = nodeOrder.compare(l2.target, w2);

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
                            // The sign of res1 sets the direction of the source-index order; a
                            // res1 of 0 yields 0.
                            return res1 * Comparisons.compare(n1.getIndex(), n2.getIndex());
                        }
                    }
                }
                return res;
            } else {
                return nodeOrder.compare(w1, l1.target);
            }
        }

        if (rank[n2.getIndex()] < 0) {
            Edge e2 = (l2.nextOut == null ? l2.nextIn : l2.nextOut);
            Node2 w2 = e2.target;
            return nodeOrder.compare(l2.target, w2);
        }

        return nodeOrder.compare(n1, n2);
    }

}
