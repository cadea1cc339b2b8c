/*
 * Compares objects by their int in key with the arguments swapped, giving the opposite of the
 * order Comparisons.compare yields for o0 then o1.
 */
package fentaro;

import java.util.Comparator;

final class ReverseKeyComparator implements Comparator {
    final NodeMap key;
    final CrossingReducer owner;

    ReverseKeyComparator(CrossingReducer owner, NodeMap key) {
        this.owner = owner;
        this.key = key;
    }

    @Override
    public final int compare(Object o0, Object o1) {
        return Comparisons.compare(this.key.getInt(o1), this.key.getInt(o0));
    }
}
