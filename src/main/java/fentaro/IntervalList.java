/*
 * Keeps a list ordered by a comparator: addSorted finds the position by binary search and inserts
 * there, while the inherited add appends without regard to order.
 */
package fentaro;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Intervals sorted by a comparator: addSorted inserts at the sorted position, after equal ones;
 * add appends.
 */
final class IntervalList extends ArrayList {
    private final Comparator order;

    IntervalList(final Comparator order) {
        this.order = order;
    }

    final boolean addSorted(final Object interval) {
        int i = Collections.binarySearch(this, interval, this.order);
        if (i < 0) {
            i = -i - 1;
        }
        else {
            // The search may land on any of several equal elements; stepping forward past all of
            // them puts the new one last, so equal intervals stay in insertion order.
            while (i < this.size() && this.order.compare(this.get(i), interval) == 0) {
                i++;
            }
        }
        super.add(i, interval);
        return true;
    }
}
