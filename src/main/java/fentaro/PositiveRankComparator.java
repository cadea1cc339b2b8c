package fentaro;

import java.util.Comparator;

// Orders by rank only when both ranks are positive; otherwise the edges count as equal.
final class PositiveRankComparator implements Comparator {

    final int[] ranks;

    PositiveRankComparator(int[] rank) {
        this.ranks = rank;
    }

    public final int compare(Object f, Object g) {
        Edge a = (Edge) f;
        Edge b = (Edge) g;
        final int rank0 = ranks[a.index()];
        final int rank2 = ranks[b.index()];
        // Zero counts as not positive, so an edge of rank 0 ties with every other edge.
        if (rank0 <= 0 || rank2 <= 0) {
            return 0;
        } else {
            return Comparisons.compare(rank0, rank2);
        }

    }
}
