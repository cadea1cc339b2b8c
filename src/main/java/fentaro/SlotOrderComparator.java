/*
 * Orders the edges at one node by where their far endpoints lie, for a slot set up by prepare,
 * which must run before compare. Each edge's far end gives a node index from the layout reader, a
 * side from its port through LayeredEdgeRouter.portToSide, and a point from owner.graph. Edges
 * whose far nodes differ are ordered by distance from the prepared node's index; edges sharing a
 * far node are ordered by side in compareSlots, then by coordinate.
 */
package fentaro;

import java.util.Comparator;

final class SlotOrderComparator implements fentaro.Sortable, Comparator {
    private Node2 node;
    // the currently handled slot
    private int slot;
    private int slotOffset;
    private int baseIndex;
    private boolean reversed;
    private boolean wrapped;
    private PropertyReader layout;
    final RoutingContext owner;

    SlotOrderComparator(final RoutingContext d, final PropertyReader draw) {
        super();
        this.owner = d;
        this.layout = draw;
    }
    /**
     * slot is k/3, and wrapped holds for k in 4..10, which also shifts sides by 2 through
     * slotOffset; a k of 1, 4, 7 or 10 leaves reversed at its previous value.
     */
    final void prepare(Node2 n, int k) {
        this.node = n;
        this.baseIndex = layout.getInt(this.node);
        this.slot = k/3;
        this.wrapped = k > 3 && k < 11;
        this.slotOffset = this.wrapped ? 2 : 0;
        switch(k) {
        case 0:
        case 3:
        case 5:
        case 8:
        	this.reversed = false;
        	break;
        case 2:
        case 6:
        case 9:
        case 11:
        	this.reversed = true;
        	break;
        }
    }
    /**
     * When reversed, swapping the arguments inverts the whole result.
     */
    public final int compare(Object p, Object q) {
        if(this.reversed) {
            Object t = q;
            q = p;
            p = t;
        }
        Edge e = (Edge)p, f = (Edge)q;
        Node2 s = null, t = null;
        int ss, st;
        Point sp = null, tp = null;
        boolean bss = false, bst = false;
        if(e.source == this.node) {
            t = e.target;
            st = LayeredEdgeRouter.portToSide(this.owner.getTargetPort(e).side, this.slotOffset);
            tp = this.owner.graph.targetPoint(e);
        }
        else {
            t = e.source;
            st = LayeredEdgeRouter.portToSide(this.owner.getSourcePort(e).side, this.slotOffset);
            tp = this.owner.graph.sourcePoint(e);
            // True only when slot and side are 0 and 2 in either order; an incoming edge like this
            // is flagged, and a flagged edge always sorts before an unflagged one, because the XOR
            // with reversed in the returns undoes the argument swap.
            if((this.slot^st) == 2 && (this.slot|st) == 2) {
                bst = true;
            }
        }
        if(f.source == this.node) {
            s = f.target;
            Constraint n = this.owner.getTargetPort(f);
            sp = this.owner.graph.targetPoint(f);
            ss = LayeredEdgeRouter.portToSide(n.side, this.slotOffset);
        }
        else {
            s = f.source;
            ss = LayeredEdgeRouter.portToSide(this.owner.getSourcePort(f).side, this.slotOffset);
            sp = this.owner.graph.sourcePoint(f);
            if((this.slot^ss) == 2 && (this.slot|ss) == 2) {
                bss = true;
            }
        }
        int u = layout.getInt(s);
        int v = layout.getInt(t);
        int r;
        int o = this.baseIndex;
        if(MathUtil.compareInts(v, u) == 0) {
            if(bst != bss) {
                return (bst ^ this.reversed ? -1 : 1);
            }
            // k is 1 (wrapped) or 2 when the shared far node's index is above baseIndex, else 3;
            // compareSlots starts its cyclic side order at k.
            int k = v > o ? (this.wrapped ? 1 : 2) : 3;
            int r1 = st, r2 = ss;
            r = compareSlots(k, r1, r2, this.wrapped, tp, sp);
        }
        else {
            if(bst != bss) {
                return (bst ^ this.reversed ? -1 : 1);
            }
            int r1, r2;
            // Lower indices map to o - u and all others to Integer.MAX_VALUE - u, and the smaller
            // key sorts first; e.g. with o=5, far indices 4, 3, 9, 7 give keys 1, 2, MAX-9, MAX-7,
            // which is their sort order.
            if(u < o) {
                r1 = o - u;
            }
            else {
                r1 = Integer.MAX_VALUE - u;
            }
            if(v < o) {
                r2 = o - v;
            }
            else {
                r2 = Integer.MAX_VALUE - v;
            }
            r = MathUtil.compareInts(r2, r1);
        }
        return r;
    }
    /**
     * Rotates sides so the cycle starts at k: unwrapped, sides below k gain 4 and larger values
     * sort first (k=2 orders sides 1, 0, 3, 2); wrapped, sides above k lose 4 and smaller values
     * sort first (k=1 orders 2, 3, 0, 1).
     */
    private static int compareSlots(int k, int r1, int r2, boolean wrapped, Point tp, Point sp) {
        int r;
        if(wrapped) {
            if(r1 > k) {
                r1 -= 4;
            }
            if(r2 > k) {
                r2 -= 4;
            }
            if((r = MathUtil.compareInts(r1, r2)) == 0) {
                r1 = 4+r1;
                // On equal sides the low two bits pick the tie-break: x for 0 and 2, y for 1 and
                // 3, in opposite directions, and the wrapped result is then negated.
                switch(r1&3) {
                    case 0:
                        r = MathUtil.compareDoubles(sp.x, tp.x);
                        break;
                    case 2:
                        r = MathUtil.compareDoubles(tp.x, sp.x);
                        break;
                    case 1:
                        r = MathUtil.compareDoubles(sp.y, tp.y);
                        break;
                    default:
                        r = MathUtil.compareDoubles(tp.y, sp.y);
                        break;
                }
                return -r;
            }
            return r;
        }
        else {
            if(r1 < k) {
                r1 += 4;
            }
            if(r2 < k) {
                r2 += 4;
            }
            if((r = MathUtil.compareInts(r2, r1)) == 0) {
                r1 = 4+r1;
                switch(r1&3) {
                    case 0:
                        r = MathUtil.compareDoubles(sp.x, tp.x);
                        break;
                    case 2:
                        r = MathUtil.compareDoubles(tp.x, sp.x);
                        break;
                    case 1:
                        r = MathUtil.compareDoubles(sp.y, tp.y);
                        break;
                    default:
                        r = MathUtil.compareDoubles(tp.y, sp.y);
                        break;
                }
            }
        }
        return r;
    }
}
