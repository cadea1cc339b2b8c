/*
 * Precomputes a key for each incoming edge of the nodes in lower, then orders edges by that key
 * ascending. The key is the position of the edge's node within its layer node's border list plus
 * an offset taken from the target point and scaled down by 10000.
 */
package fentaro;

import java.util.Comparator;

final class ReverseWeightComparator implements Comparator {

    private final float[] weights;

    public ReverseWeightComparator(LayoutGraph g, LayerList lower, EdgeVertexMapper m) {
        // Edges the loops never reach keep a key of 0.
        this.weights = new float[g.edges.count];

        for (int i = 0; i < lower.size(); ++i) {
            Node3 v = lower.getNode(i);
            // pos restarts at 0 for each node of lower and advances once per border entry, even
            // one without incoming edges.
            int pos = 0;

            for (ListNode2 av = v.getBorder().head; av != null; av = av.next) {
                for (Edge e = ((Node2) av.value).firstIn; e != null; e = e.nextIn) {
                    Constraint c = m.getEdgeInfo(e).getTargetConstraint();
                    Point parts = g.getTargetPoint(e);
                    float weight;

                    // Side 4 and side 8 use y with opposite signs and offsets 0.3 apart; other
                    // sides and unset constraints use x. E.g. pos 2 and x 500 give 2.05.
                    if (c != null && !c.isUnset()) {
                        switch (c.side) {
                            case 4:
                                weight = 0.3F + (float) (parts.y / 10000.0);
                                break;

                            case 8:
                                weight = -0.3F - (float) (parts.y / 10000.0);
                                break;

                            default:
                                weight = (float) (parts.x / 10000.0);
                                break;
                        }
                    } else {
                        weight = (float) (parts.x / 10000.0);
                    }

                    this.weights[e.index()] = pos + weight;
                }
                ++pos;
            }
        }
    }

    public final int compare(Object a, Object b) {
        return Comparisons.compare(this.weights[((Edge) a).index()], this.weights[((Edge) b).index()]);
    }
}
