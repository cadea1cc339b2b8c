/*
 * Orders Line3 segments by their slope field through Comparisons.compare; the same reference
 * compares equal without being read.
 */
package fentaro;

import java.util.Comparator;

/**
 * Compares two segments by their slope.
 */

final class KeyComparator implements Comparator {

    public final int compare(final Object a, final Object b) {
        if (a == b) {
            return 0;
        }
        return Comparisons.compare(((Line3) a).slope, ((Line3) b).slope);
    }
}
