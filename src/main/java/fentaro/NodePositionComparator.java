/*
 * Orders nodes by their location point, by x and then by y, or by y first when vertical is set;
 * the one-argument constructor leaves vertical false.
 */
package fentaro;

import java.util.Comparator;

final class NodePositionComparator implements Comparator {
    private LayoutGraph graph;
    // True compares y before x, for nodes distributed along the vertical axis.
    private boolean vertical;

    NodePositionComparator(LayoutGraph graph) {
        this.graph = graph;
    }

    NodePositionComparator(LayoutGraph graph, boolean vertical) {
        this.graph = graph;
        this.vertical = vertical;
    }

    @Override
    public final int compare(Object a, Object b) {
        Node2 na = (Node2) a;
        Node2 nb = (Node2) b;
        Point pa = graph.getLocation(na);
        Point pb = graph.getLocation(nb);
        // E.g. with vertical set, (5, 1) sorts before (2, 3) because y decides first; without it,
        // (2, 3) comes first.
        if (vertical && pa.y != pb.y) {
            return pa.y < pb.y ? -1 : 1;
        }
        if (pa.x < pb.x) {
            return -1;
        } else if (pa.x > pb.x) {
            return 1;
        } else if (pa.y < pb.y) {
            return -1;
        } else if (pa.y > pb.y) {
            return 1;
        } else {
            return 0;
        }
    }
}
