/*
 * Looks only at x, so (1,9) and (1,0) compare equal; the same reference returns 0 before any cast.
 */
package fentaro;

import java.util.Comparator;

/**
 * Compares two points by the x-coordinate only.
 */

final class XComparator implements Comparator {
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
        return 0;
    }

}
