/*
 * Sorts linked items so that the item with the most hits comes first; equal hit counts compare as
 * 0.
 */
package fentaro;

import java.util.Comparator;

/**
 * Orders items by descending hits.
 */
final class DescendingHeightComparator implements Comparator {
    final EdgeRouter owner;

    DescendingHeightComparator(EdgeRouter edgeLabeler) {
        owner = edgeLabeler;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        LinkedItem l1 = (LinkedItem) o1;
        LinkedItem l2 = (LinkedItem) o2;

        // Hits of 7 and 3 give -1, so the 7 item sorts ahead.
        if (l1.hits > l2.hits) {
            return -1;
        } else if (l1.hits < l2.hits) {
            return 1;
        } else {
            return 0;
        }
    }
}
