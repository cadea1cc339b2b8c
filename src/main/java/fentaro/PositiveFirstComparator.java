/*
 * Sorts edges with a positive rank entry first, ascending, and all others after them as one equal
 * group; e.g. ranks 3, 0, 1 give the order 1, 3, 0.
 */
package fentaro;

import java.util.Comparator;

final class PositiveFirstComparator implements Comparator {

    /**
     * Indexed by edge index.
     */
    final int[] ranks;

    PositiveFirstComparator(int[] rank) {
        this.ranks = rank;
    }

    public final int compare(Object fst, Object snd) {
        Edge f = (Edge) fst;
        Edge g = (Edge) snd;
        final int rank0 = ranks[f.index()];
        final int rank2 = ranks[g.index()];
        if (rank0 <= 0) {
            if (rank2 <= 0) {
                return 0;
            } else {
                return 1;
            }
        } else {
            if (rank2 <= 0) {
                return -1;
            } else {
                return Comparisons.compare(rank0, rank2);
            }
        }

    }
}
