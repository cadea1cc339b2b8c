/*
 * BitSet whose scan, count and range operations are redone as loops over single bits.
 */
package fentaro;

import java.util.BitSet;

final class RangeBitSet extends BitSet {
    public RangeBitSet() {
        super();
    }

    public RangeBitSet(int nbits) {
        super(nbits);
    }

    @Override
    public final int nextSetBit(int fromIndex) {
        // The scan stops at size(), the allocated capacity. It returns -1 when no bit at or after
        // fromIndex is set, including when fromIndex is already at or past size().
        int size = size();
        for (int i = fromIndex; i < size; i++) {
            if (get(i)) return i;
        }
        return -1;
    }

    @Override
    public final int cardinality() {
        int cnt = 0;
        int size = size();
        for (int i = 0; i < size; i++) {
            if (get(i)) cnt++;
        }
        return cnt;
    }

    @Override
    public final void clear(int fromIndex, int toIndex) {
        while (fromIndex < toIndex) clear(fromIndex++);
    }

    @Override
    public final void set(int fromIndex, int toIndex) {
        while (fromIndex < toIndex) set(fromIndex++);
    }
}
