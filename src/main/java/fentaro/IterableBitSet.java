/*
 * Overrides BitSet search, count and range operations with plain loops over single-bit calls. The
 * loops are bounded by size(), which is the allocated capacity in bits rather than the highest set
 * bit, so each call costs time proportional to that capacity.
 */
package fentaro;

import java.util.BitSet;

/**
 * A BitSet whose search and range operations are implemented through single-bit get, set and clear calls.
 */
final class IterableBitSet extends BitSet {

    public IterableBitSet() {
        super();
    }

    public IterableBitSet(final int size) {
        super(size);
    }

    @Override
    public final int nextSetBit(final int nextBit) {

        // A BitSet never has set bits at or beyond size(), so stopping there misses nothing. A
        // start at or past size() returns -1 at once.
        int amount = this.size();
        for (int i = nextBit; i < amount; i++) {
            if (get(i)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public final int cardinality() {

        int count = 0;
        int size = this.size();
        for (int i = 0; i < size; i++) {
            if (get(i)) {
                count++;
            }
        }
        return count;
    }

    @Override
    public final void clear(final int i, final int i1) {

        // The range is half-open, [i, i1), and it is empty when i >= i1.
        for (int j = i; j < i1; j++) {
            this.clear(j);
        }
    }

    @Override
    public final void set(final int i, final int i1) {

        // set(j) grows the set as needed, so size() may increase during this loop.
        for (int j = i; j < i1; j++) {
            this.set(j);
        }
    }
}
