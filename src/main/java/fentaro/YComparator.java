/*
 * Looks only at y, so (9,1) and (0,1) compare equal; the same reference returns 0 before any cast.
 */
package fentaro;

import java.util.Comparator;

/**
 * Compares two points by the y-coordinate only.
 */

final class YComparator implements Comparator {
    public final int compare(final Object o1, final Object o2) {
        if (o1 == o2) {
            return 0;
        }
        final Point p1 = (Point) o1;
        final Point p2 = (Point) o2;
        if (p1.y < p2.y) {
            return -1;
        }
        if (p1.y > p2.y) {
            return 1;
        }
        return 0;
    }
}
