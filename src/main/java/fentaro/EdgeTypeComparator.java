/*
 * Orders edge label layouts by kind: kind 1 first, kind 2 last and any other kind between, with
 * equal ranks left equal.
 */
package fentaro;

import java.util.Comparator;

final class EdgeTypeComparator implements Comparator {
    @Override
    public final int compare(Object o1, Object o2) {
        EdgeLabelLayout layout1 = (EdgeLabelLayout) o1;
        EdgeLabelLayout layout2 = (EdgeLabelLayout) o2;

        // Only the low three bits count, so a kind of 9 ranks like 1.
        int rank1 = rank(layout1.kind & 7);
        int rank2 = rank(layout2.kind & 7);

        if (rank1 < rank2) return -1;
        if (rank1 > rank2) return  1;
        return 0;
    }

    private static int rank(int kind) {
        if (kind == 1) return RANK_PRIMARY;
        if (kind == 2) return RANK_SECONDARY;
        return RANK_DEFAULT;
    }

    private static final int RANK_PRIMARY   = 0;
    private static final int RANK_SECONDARY = 2;
    private static final int RANK_DEFAULT   = 1;
}
