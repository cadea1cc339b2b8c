/*
 * Orders edge labels by the low three bits of their placement: side 1 ranks first, side 2 last,
 * and any other value in between, with equal ranks comparing as 0.
 */
package fentaro;

import java.util.Comparator;

/**
 * Comparator that implements the distinction between source/middle/target label.
 */
final class LabelSideComparator implements Comparator {
    private static final int FIRST_RANK = 0;
    private static final int MIDDLE_RANK = 1;
    private static final int LAST_RANK = 2;
    @Override
    public final int compare(Object o, Object o2) {
        EdgeLabelLayout one = (EdgeLabelLayout) o;
        EdgeLabelLayout two = (EdgeLabelLayout) o2;
        int r1 = sideRank(one.placement & 7);
        int r2 = sideRank(two.placement & 7);
        return r1 < r2 ? -1 : r1 > r2 ? 1 : 0;
    }
    /**
     * Example: a side of 4 is neither 1 nor 2, so it gets MIDDLE_RANK.
     */
    private static int sideRank(final int side) {
        return side == 1 ? FIRST_RANK : side == 2 ? LAST_RANK : MIDDLE_RANK;
    }

}
