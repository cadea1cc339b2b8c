/*
 * Shape that pairs a start rectangle, which it reports as its bounds, with an end rectangle and an
 * owning node. CrossingChecker compares the end rectangles and uses kind to pick a distance limit.
 */
package fentaro;

final class ProjectedEdge implements Shape2 {
    ProjectedEdge(Bounds3 pt, Bounds3 secondary, Node2 node2, byte kind) {
        this.startPoint = pt;
        endPoint = secondary;
        this.node = node2;
        this.kind = kind;
    }

    public final boolean isPrimary() {
        // Any kind other than KIND_PRIMARY counts as not primary.
        return kind == ProjectedEdge.KIND_PRIMARY;
    }

    private Node2 getNode() {
        return node;
    }

    private Bounds3 getEndPoint() {
        return endPoint;
    }

    @Override
    public final Bounds3 getBounds() {
        return startPoint;
    }

    private Bounds3 startPoint;
    Bounds3 endPoint;
    Node2 node;
    private byte kind;
    final static byte KIND_SECONDARY = 1;
    final static byte KIND_PRIMARY = 0;
}
