/*
 * Orders objects by the int each holds in primaryKey and compares their secondaryKey ints only
 * when the primary values tie. Example: primary values 2 and 2 with secondary 5 and 3 are decided
 * by comparing 5 with 3.
 */
package fentaro;

import java.util.Comparator;

final class FallbackPairComparator implements Comparator {
    final NodeMap primaryKey;
    final NodeMap secondaryKey;
    final CrossingReducer owner;

    FallbackPairComparator(CrossingReducer owner, NodeMap primaryKey,
                           NodeMap secondaryKey) {
        this.owner = owner;
        this.primaryKey = primaryKey;
        this.secondaryKey = secondaryKey;
    }

    @Override
    public final int compare(Object o0, Object o1) {
        int diff;
        if ((diff = Comparisons.compare(this.primaryKey.getInt(o0), this.primaryKey.getInt(o1))) == 0) {
            diff = Comparisons.compare(this.secondaryKey.getInt(o0), this.secondaryKey.getInt(o1));
        }
        return diff;
    }
}
