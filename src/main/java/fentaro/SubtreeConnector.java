/*
 * Holds the settings for one edge from a parent to a child box: direction and constraint fix where
 * the route starts, and mode and finish fix the bus height used by apply. getEnd caches the
 * parent's merged bottom in the owner's endNode and endValue, which all connectors of that owner
 * share, so its value depends on which parent was asked first.
 */
package fentaro;

/**
 * Connects a placed child box to its parent for the placers built on AbstractTreeLayout (the
 * compactor of those placers). getStart and getEnd give the vertical move that takes the box
 * spacing below the parent node (start) or below the parent's shape as merged up to the first
 * getEnd for that parent (end).
 * apply (or run) routes the edge: down from the parent, or from the point of the path constraint,
 * to a bus, along it to the child's anchor and into the child; the bends are added to the box's
 * connector path and written to the edge. result.position is the y of the bus.
 */
final class SubtreeConnector {
    private final AbstractTreeLayout owner;
    private final Edge edge;
    private final Box box;
    private PathConstraint constraint;
    // 0 leaves the parent downwards; any other value sideways, at the height of its center
    private int direction;
    // 0: the bus lies halfway between parent and child; 1: half a spacing above the child
    private int mode;
    private boolean finished;
    final Result result = new Result();

    SubtreeConnector(AbstractTreeLayout owner, Edge edge, Box box) {
        this.owner = owner;
        this.edge = edge;
        this.box = box;
    }

    public final void setConstraint(PathConstraint constraint) {
        this.constraint = constraint;
    }

    public final void setDirection(int direction) {
        this.direction = direction;
    }

    public final void setMode(int mode) {
        this.mode = mode;
    }

    public final void setPass(int pass) {
        setMode(pass);
    }

    /** The bus is put half a spacing above the child, whatever the mode. */
    public final void finish() {
        finished = true;
    }

    private Bounds4 parentBox() {
        return owner.graph.getNodeLayout(edge.source);
    }

    public final double getStart() {
        Bounds4 parent = parentBox();
        // The move that brings the box top to spacing below the parent's bottom, clamped to zero
        // when the box already lies lower. Example: parent y 0, height 40, spacing 20 and box top
        // 50 give max(0, 10) = 10.
        return Math.max(0.0D, parent.getY() + parent.getHeight() + owner.spacing - box.getTop());
    }

    /**
     * The parent's shape is measured at the first getEnd for that parent, so every box that asks
     * after it (a second row) gets the same line, not one below the boxes of the row itself.
     */
    public final double getEnd() {
        if (owner.endNode != edge.source) {
            owner.endNode = edge.source;
            owner.endValue = ((SubtreeShape) owner.shapes.getValue(edge.source)).getBottom();
        }
        return Math.max(0.0D, owner.endValue + owner.spacing - box.getTop());
    }

    public final void run() {
        apply();
    }

    public final void apply() {
        LayoutGraph graph = owner.graph;
        Bounds4 parent = parentBox();
        double parentX = parent.getX() + parent.getWidth() / 2.0D;
        double parentY = parent.getY() + parent.getHeight() / 2.0D;
        double startX = parentX;
        double startY = direction == 0 ? parent.getY() + parent.getHeight() : parentY;
        if (constraint != null) {
            startX = constraint.point.x;
        }
        double endX = box.getAnchorX();
        double top = box.getTop();
        double busY;
        if (mode == 0 && !finished) {
            // Mode 0 puts the bus halfway between the lower of start and parent bottom and the
            // child's top. Example: parent bottom 40 and top 100 give 70, while the other branch
            // with spacing 20 gives 90.
            busY = (Math.max(startY, parent.getY() + parent.getHeight()) + top) / 2.0D;
        } else {
            busY = top - owner.spacing / 2.0D;
        }
        result.position = busY;
        SubtreeShape shape = box.shape;
        // Bends are added from the child end back toward the start. The second is left out when
        // the start lies straight above the anchor, and the third is added only for a sideways
        // start that is not already at bus height.
        shape.addBendPoint(endX, busY);
        if (startX != endX) {
            shape.addBendPoint(startX, busY);
        }
        if (direction != 0 && startY != busY) {
            shape.addBendPoint(startX, startY);
        }
        shape.updateBendLines();
        BendList bends = graph.getEdgeLayout(edge);
        bends.clear();
        shape.copyBendsTo(bends);
        // The source point is relative to the parent's centre: x is nonzero only with a
        // constraint, and y is half the parent's height for direction 0 and 0 otherwise.
        graph.setSourcePointRel(edge, new Point(startX - parentX, (direction == 0 ? startY : parentY) - parentY));
    }

    /** What the last run gave. */
    static final class Result {
        double position;
    }
}
