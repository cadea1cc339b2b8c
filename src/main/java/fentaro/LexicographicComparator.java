/*
 * Sorts (1,5) before (2,0) because x decides first, and (1,2) before (1,5) on the y tie; NaN
 * coordinates fail every test and compare as equal.
 */
package fentaro;

import java.util.Comparator;

/**
 * Compares two points by x and then by y.
 */

final class LexicographicComparator implements Comparator {
    public final int compare(final Object o1, final Object o2) {
        if (o1 == o2) {
            return 0;
        }
        final Point p1 = (Point) o1;
        final Point p2 = (Point) o2;
        if (p1.x < p2.x) {
            return -1;
        }
        if (p1.x > p2.x) {
            return 1;
        }
        if (p1.y < p2.y) {
            return -1;
        }
        if (p1.y > p2.y) {
            return 1;
        }
        return 0;
    }

}
