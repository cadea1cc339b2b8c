/*
 * Wraps one node, its Box and the tree layout that owns it. Every call through side, lead or the
 * finish methods appends one bend point to the box's subtree shape, but an index-0 call on a node
 * without an incoming edge adds nothing. port measures its offset from the node center as a
 * fraction of half the width and height, so fx and fy of -1, 0 or 1 reach the middle of a side or
 * the center. lead works from the shape's outer bounds and the owner's spacing. Calls add up, so
 * their order sets the order of the connector's bends.
 */
package fentaro;

/**
 * Builds the connector of a node towards its parent for the placers built on AbstractTreeLayout.
 * An index 0 sets the port: the end of the parent edge at the node moves to the middle of the
 * named side of the node, and the connector path goes through it. An index 1 leads the connector
 * a spacing past the subtree shape on the named side, so the parent's edge arrives from there.
 * inner is the left side, outer the right one; finishSide leads past the given side (0 top,
 * 1 right, 2 bottom, 3 left), finish and finishAll past the bottom.
 */
final class PortAdjuster {
    private final AbstractTreeLayout owner;
    private final Node2 node;
    private final Box box;

    PortAdjuster(AbstractTreeLayout owner, Node2 node, Box box) {
        this.owner = owner;
        this.node = node;
        this.box = box;
    }

    private void port(double fx, double fy) {
        // Without an incoming edge there is no port to move, and the bend point is skipped as
        // well.
        if (node.firstIn == null) {
            return;
        }
        Bounds4 b = owner.graph.getNodeLayout(node);
        // e.g. a node 40 wide at x 100 with fx 1 gives dx 20, and the bend lands at x 100 + 20 +
        // 20 = 140, on its right side.
        double dx = fx * b.getWidth() / 2.0D;
        double dy = fy * b.getHeight() / 2.0D;
        // The target point is set relative to the node center using the same dx and dy as the
        // bend; resetPorts puts it back at (0, 0).
        owner.graph.setTargetPointRel(node.firstIn, new Point(dx, dy));
        box.shape.addBendPoint(b.getX() + b.getWidth() / 2.0D + dx, b.getY() + b.getHeight() / 2.0D + dy);
    }

    private void lead(int side) {
        SubtreeShape shape = box.shape;
        double s = owner.spacing;
        switch (side) {
            case 0:
                // Vertical leads keep the connector's end x and horizontal leads keep its end y,
                // so the added segment is parallel to an axis.
                shape.addBendPoint(shape.getEndX(), shape.getTop() - s);
                break;
            case 1:
                shape.addBendPoint(shape.getRight() + s, shape.getEndY());
                break;
            case 2:
                shape.addBendPoint(shape.getEndX(), shape.getBottom() + s);
                break;
            case 3:
                shape.addBendPoint(shape.getLeft() - s, shape.getEndY());
                break;
            default:
                // the middle of the shape, at the height of the connector's end
                shape.addBendPoint((shape.getLeft() + shape.getRight()) / 2.0D, shape.getEndY());
                break;
        }
    }

    /**
     * Any index other than 0, not just 1, leads past the side.
     */
    private void side(int index, int side, double fx, double fy) {
        if (index == 0) {
            port(fx, fy);
        } else {
            lead(side);
        }
    }

    /** The end of the parent edge back at the node's center. */
    public final void resetPorts() {
        if (node.firstIn != null) {
            owner.graph.setTargetPointRel(node.firstIn, new Point(0.0D, 0.0D));
        }
    }

    public final void reset() {
        resetPorts();
    }

    public final void addTop(int index) {
        side(index, 0, 0.0D, -1.0D);
    }

    public final void addRight(int index) {
        side(index, 1, 1.0D, 0.0D);
    }

    public final void addBottom(int index) {
        side(index, 2, 0.0D, 1.0D);
    }

    public final void addLeft(int index) {
        side(index, 3, -1.0D, 0.0D);
    }

    public final void addCenter(int index) {
        // Side -1 reaches lead's default case, and at index 0 an fx and fy of 0 put the port at
        // the center.
        side(index, -1, 0.0D, 0.0D);
    }

    public final void placeAbove(int index) {
        addTop(index);
    }

    public final void placeBelow(int index) {
        addBottom(index);
    }

    public final void alignLeft(int index) {
        addLeft(index);
    }

    public final void alignRight(int index) {
        addRight(index);
    }

    public final void placeInner(int index) {
        addLeft(index);
    }

    public final void placeOuter(int index) {
        addRight(index);
    }

    public final void finishSide(int side) {
        lead(side);
    }

    public final void finishAll() {
        lead(2);
    }

    public final void finish() {
        finishAll();
    }
}
