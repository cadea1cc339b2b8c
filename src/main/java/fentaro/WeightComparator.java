/*
 * Precomputes a key for each outgoing edge of the nodes in upper, then orders edges by that key
 * ascending. The key is the position of the edge's node within its layer node's border list plus
 * an offset taken from the source point and scaled down by 10000.
 */
package fentaro;

import java.util.Comparator;

final class WeightComparator implements Comparator {

    private final float[] weights;

    // 处理边的顺序，以水平或上下边缘与记录完成边的端点反映约束。
    public WeightComparator(LayoutGraph g, LayerList upper, EdgeVertexMapper m) {
        // Edges the loops never reach keep a key of 0.
        this.weights = new float[g.edges.count];

        for (int i = 0; i < upper.size(); i++) {
            Node3 v = upper.getNode(i);
            // pos restarts at 0 for each node of upper and advances once per border entry, even
            // one without outgoing edges.
            int pos = 0;

            for (ListNode2 av = v.getBorder().head; av != null; av = av.next) {
                for (Edge e = ((Node2) av.value).firstOut; e != null; e = e.nextOut) {
                    Constraint c = ((m.getEdgeInfo(e)).getSourceConstraint());
                    Point parts = g.getSourcePoint(e);
                    float weight;
                    // Side 4 gives 0.3 minus y/10000 and side 8 gives -0.3 plus y/10000, the
                    // reverse of the y signs in ReverseWeightComparator; other sides use x. E.g.
                    // pos 1, side 4, y 1000 gives 1.2.
                    if (c != null && !c.isUnset()) {
                        switch (c.side) {
                            case 4:
                                weight = 0.3f - (float) (parts.y / 10000.0);
                                break;

                            case 8:
                                weight = -0.3f + (float) (parts.y / 10000.0);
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
