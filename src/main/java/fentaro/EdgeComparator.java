/*
 * Orders edges, or in one mode nodes, for sorting in a layered layout; the mode chosen at
 * construction picks one of seven rules, and the shared order array maps each node's index to its
 * rank. Most edge modes compare the rank of one end node first, then a port key built by upperKey
 * or lowerKey from that end's constraint and point, then the other end. Points and constraints
 * come from the edge's graph, which must be a LayoutGraph. Two comparators are equal only when
 * they share one order array instance and the same mode.
 */
package fentaro;

import java.util.Comparator;

final class EdgeComparator implements Comparator {
    public static final byte MODE_NODE = 0;
    public static final byte MODE_SOURCE = 1;
    public static final byte MODE_TARGET = 2;
    public static final byte MODE_PORT = 3;
    public static final byte MODE_LABEL = 4;
    public static final byte MODE_LABEL_SIDE = 5;
    public static final byte MODE_LABEL_ORDER = 6;
    /**
     * Indexed by Node2.index() and kept by reference, so later writes to the array change the
     * ordering.
     */
    protected int[] order;
    protected byte mode;
    public EdgeComparator(int[] order, byte mode) {
        this.order = order;
        this.mode = mode;
    }
    /**
     * Throws ClassCastException if an argument is not the type its mode expects, and
     * IllegalStateException for a mode outside 0..6.
     */
    public final int compare(final Object p, final Object q) {
        switch(this.mode) {
        // Target rank, then target port key, then source rank, then source port key; each step
        // runs only when all earlier ones tie.
        case MODE_NODE: {
            Edge i = (Edge)p;
            Edge j = (Edge)q;
            LayoutGraph layout = (LayoutGraph)i.graph;
            Node2 a = i.target;
            Node2 b = j.target;
            int k;
            if((k = MathUtil.compareInts(this.order[a.index()], this.order[b.index()])) == 0) {
                if((k = MathUtil.compareInts(
                        lowerKey(Constraint.targetConstraint(layout, i), layout.targetPoint(i)),
                        lowerKey(Constraint.targetConstraint(layout, j), layout.targetPoint(j))
                )
                ) == 0) {
                    if((k = MathUtil.compareInts(this.order[i.source.index()], this.order[j.source.index()])) == 0) {
                        k = MathUtil.compareInts(
                                upperKey(Constraint.sourceConstraint(layout, i), layout.sourcePoint(i)),
                                upperKey(Constraint.sourceConstraint(layout, j), layout.sourcePoint(j))
                        );
                    }
                }
            }
            return k;
        }
        // Mirror of MODE_NODE starting from the source: source rank, source port key, target rank,
        // target port key.
        case MODE_SOURCE: {
            Edge i = (Edge)p;
            Edge j = (Edge)q;
            LayoutGraph layout = (LayoutGraph)i.graph;
            Node2 a = i.source;
            Node2 b = j.source;
            int k;
            if((k = MathUtil.compareInts(this.order[a.index()], this.order[b.index()])) == 0) {
                if((k = MathUtil.compareInts(
                        upperKey(Constraint.sourceConstraint(layout, i), layout.sourcePoint(i)),
                        upperKey(Constraint.sourceConstraint(layout, j), layout.sourcePoint(j))
                )
                ) == 0) {
                    if((k = MathUtil.compareInts(this.order[i.target.index()], this.order[j.target.index()])) == 0) {
                        k = MathUtil.compareInts(
                                lowerKey(Constraint.targetConstraint(layout, i), layout.targetPoint(i)),
                                lowerKey(Constraint.targetConstraint(layout, j), layout.targetPoint(j))
                        );
                    }
                }
            }
            return k;
        }
        // Here the arguments are Node2 objects, compared only by rank.
        case MODE_TARGET:
            return MathUtil.compareInts(this.order[((Node2)p).index()], this.order[((Node2)q).index()]);
        // Only the source port keys are compared, so edges with equal keys tie at 0.
        case MODE_PORT: {
            Edge i = (Edge)p;
            Edge j = (Edge)q;
            LayoutGraph layout = (LayoutGraph)i.graph;
            return MathUtil.compareInts(
                    upperKey(Constraint.sourceConstraint(layout, i), layout.sourcePoint(i)),
                    upperKey(Constraint.sourceConstraint(layout, j), layout.sourcePoint(j))
            );
        }
        case MODE_LABEL: {
            Edge i = (Edge)p;
            Edge j = (Edge)q;
            LayoutGraph layout = (LayoutGraph)i.graph;
            return MathUtil.compareInts(
                    lowerKey(Constraint.targetConstraint(layout, i), layout.targetPoint(i)),
                    lowerKey(Constraint.targetConstraint(layout, j), layout.targetPoint(j))
            );
        }
        // Ties on target rank fall back to raw target x, then raw source x, without the constraint
        // keys.
        case MODE_LABEL_SIDE: {
            Edge i = (Edge)p;
            Edge j = (Edge)q;
            LayoutGraph layout = (LayoutGraph)i.graph;
            Node2 a = i.target;
            Node2 b = j.target;
            int k;
            if((k = MathUtil.compareInts(this.order[a.index()], this.order[b.index()])) == 0) {
                if((k = MathUtil.compareDoubles(layout.targetPoint(i).x, layout.targetPoint(j).x)) == 0) {
                    k = MathUtil.compareDoubles(layout.sourcePoint(i).x, layout.sourcePoint(j).x);
                }
            }
            return k;
        }
        // MODE_LABEL_SIDE with the ends swapped: source rank, source x, then target x.
        case MODE_LABEL_ORDER: {
            Edge i = (Edge)p;
            Edge j = (Edge)q;
            LayoutGraph layout = (LayoutGraph)i.graph;
            Node2 a = i.source;
            Node2 b = j.source;
            int k;
            if((k = MathUtil.compareInts(this.order[a.index()], this.order[b.index()])) == 0) {
                if((k = MathUtil.compareDoubles(layout.sourcePoint(i).x, layout.sourcePoint(j).x)) == 0) {
                    k = MathUtil.compareDoubles(layout.targetPoint(i).x, layout.targetPoint(j).x);
                }
            }
            return k;
        }
        }
        throw new IllegalStateException("Unknown mode "+this.mode);
    }
    /**
     * Maps a source-side constraint and point to a key: a null constraint gives 0, and a
     * constraint without a position uses coordinate 0. With coordinates under 10000 in size, left
     * ports sort lowest, then bottom, then plain x, then top; e.g. top at y=30 gives 9970, bottom
     * at y=30 gives -9970, left at x=5 gives -20005.
     */
    private static int upperKey(final Constraint p, final Point g) {
        if(p == null) {
        	return 0;
        }
        // The int cast truncates coordinates toward zero.
        int x = p.hasPosition ? (int)g.x : 0;
        int y = p.hasPosition ? (int)g.y : 0;
        if(p.isTop()) {
            return 10000 - y;
        }
        if(p.isBottom()) {
            return -10000 + y;
        }
        if(p.isLeft()) {
            return -20000 - x;
        }
        return x;
    }
    /**
     * Target-side counterpart of upperKey: top gives 10000+y, bottom -10000-y and right -20000-x,
     * so a right port at x=5 gives -20005 and sorts first.
     */
    private static int lowerKey(final Constraint p, final Point g) {
        if(p == null) {
        	return 0;
        }
        int x = p.hasPosition ? (int)g.x : 0;
        int y = p.hasPosition ? (int)g.y : 0;
        if(p.isTop()) {
            return 10000 + y;
        }
        if(p.isBottom()) {
            return -10000 - y;
        }
        if(p.isRight()) {
            return -20000 - x;
        }
        return x;
    }
    @Override
    public final boolean equals(final Object p) {
    	if(!(p instanceof EdgeComparator)) {
    		return false;
    	}
    	// The order array is compared by reference, not by content.
    	if(this != p && (this.order != ((EdgeComparator)p).order || this.mode != ((EdgeComparator)p).mode)) {
    		return false;
    	}
    	return true;
    }
    @Override
    public final int hashCode() {
    	// An array's hashCode is identity-based, which matches the reference comparison in equals.
    	return 31 * (this.order != null ? this.order.hashCode() : 0) + this.mode;
    }
}
