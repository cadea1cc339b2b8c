package fentaro;

/**
 * Stores a rectangle relative to the position of an anchor node.
 */
final class NodeOffset {
    public NodeOffset(CircularLayouter owner, Node2 center, Bounds3 point) {
        this.owner = owner;
        lastNode = null;
        anchor = center;
        // store the pt as an offset from the anchor's position
        Point anchorPoint = owner.layoutGraph.positionOf(center);
        // Only the origin is made relative, while width and height are kept. An anchor at (10, 20)
        // and an origin at (15, 25) give the offset (5, 5).
        offset = new Bounds3(point.originX - anchorPoint.x, point.originY - anchorPoint.y, point.width, point.height);
    }

    private Node2 getAnchor() {
        return anchor;
    }

    private Bounds3 getOffset() {
        return offset;
    }

    /**
     * Uses the anchor's current position, so moving the anchor moves the rectangle. With the
     * anchor moved to (0, 0), the origin becomes (5, 5).
     */
    public final Bounds3 absolutePoint() {
        Point anchorPoint = owner.layoutGraph.positionOf(anchor);
        return new Bounds3(anchorPoint.x + offset.originX, anchorPoint.y + offset.originY, offset.width, offset.height);
    }

    private Node2 getLastNode() {
        return lastNode;
    }

    private Bounds3 offset;
    private Node2 lastNode;
    private Node2 anchor;
    final CircularLayouter owner;
}
