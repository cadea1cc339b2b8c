/*
 * Sorts edges whose rank entry is zero or negative first, as one equal group, then positive ranks
 * ascending; e.g. ranks 3, 0, 1 give 0, 1, 3.
 */
package fentaro;

import java.util.Comparator;

final class PositiveLastComparator implements Comparator {

    /**
     * Indexed by edge index.
     */
    final int[] ranks;

    PositiveLastComparator(int[] rank) {
        this.ranks = rank;
    }

    public final int compare(Object a, Object b) {
        Edge f = (Edge) a;
        Edge g = (Edge) b;
        final int rank0 = ranks[f.index()];
        final int rank2 = ranks[g.index()];
        if (rank0 <= 0) {
            if (rank2 <= 0) {
                return 0;
            } else {
                return -1;
            }
        } else {
            if (rank2 <= 0) {
                return 1;
            } else {
                return Comparisons.compare(rank0, rank2);
            }
        }

    }
}
