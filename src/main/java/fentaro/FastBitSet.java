/*
 * Subclass of BitSet that reimplements nextSetBit, cardinality and the range set and clear as
 * plain per-bit loops over get, set and clear. Scans run up to size(), the allocated bit capacity,
 * not the logical length.
 */
package fentaro;

import java.util.BitSet;

final class FastBitSet
extends BitSet {
    public FastBitSet() {
    }

    public FastBitSet(int size) {
        super(size);
    }

    @Override
    public final int nextSetBit(int idx) {
        // size() counts allocated bits, so trailing unset bits are scanned too; an idx at or past
        // size() returns -1 at once.
        int size = this.size();
        int i = idx;
        while (i < size) {
            if (this.get(i)) {
                return i;
            }
            ++i;
        }
        return -1;
    }

    @Override
    public final int cardinality() {
        int size = this.size();
        int cnt = 0;
        for (int i = 0; i < size; ++i) {
            if (!this.get(i)) continue;
            ++cnt;
        }
        return cnt;
    }

    /**
     * The range is half-open [i, j); when j <= i the loop does nothing and throws nothing.
     */
    @Override
    public final void clear(int i, int j) {
        int k = i;
        while (k < j) {
            this.clear(k);
            ++k;
        }
    }

    /**
     * Same half-open [i, j) loop as clear, calling the single-bit set for each index.
     */
    @Override
    public final void set(int i, int j) {
        int k = i;
        while (k < j) {
            this.set(k);
            ++k;
        }
    }
}
