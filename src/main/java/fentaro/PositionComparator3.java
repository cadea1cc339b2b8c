/*
 * Orders edges by the idx entry of their source node when source is true, else of their target
 * node; idx is indexed by Node2.index() and kept by reference.
 */
package fentaro;

import java.util.Comparator;

final class PositionComparator3 implements Comparator {
    boolean source;
    int[] idx;

    PositionComparator3(final int[] idx, final boolean source) {
        this.idx = idx;
        this.source = source;
    }
    public final int compare(final Object i, final Object j) {
        if(this.source) {
        	return MathUtil.compareInts(this.idx[((Edge)i).source.index()], this.idx[((Edge)j).source.index()]);
        } else {
        	return MathUtil.compareInts(this.idx[((Edge)i).target.index()], this.idx[((Edge)j).target.index()]);
        }
    }
}
