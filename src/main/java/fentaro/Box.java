/*
 * Working view of a subtree shape that the node placers move and pack. The side reads, translate
 * and the attach methods all act on the wrapped shape's border lines, indexed 0 top, 1 right, 2
 * bottom, 3 left. The attach methods move the box, while place, alignFrom, alignEnd and setSpanEnd
 * change the given line and leave the box where it is. core holds a snapshot that only refresh
 * updates.
 */
package fentaro;

/**
 * The working view of a subtree shape for the node placers built on AbstractTreeLayout. It moves
 * the shape, reads its borders and its anchor (the end of the connector path that leads to the
 * parent), packs it against other border lines (intervals) and merges other boxes into it.
 * extent and shape are the wrapped SubtreeShape; core keeps the center x of the node and the
 * horizontal extent as they were at the last refresh.
 */
final class Box {
    final SubtreeShape shape;
    final SubtreeShape extent;
    final Core core;

    Box(SubtreeShape shape) {
        this.shape = shape;
        // extent is the same object as shape, so a change through either field is seen through
        // both.
        this.extent = shape;
        // Core reads the shape once here, so it shows the state at construction until refresh is
        // called.
        this.core = new Core(shape);
    }

    public final double getLeft() {
        return shape.getLeft();
    }

    public final double getTop() {
        return shape.getTop();
    }

    public final double getRight() {
        return shape.getRight();
    }

    public final double getBottom() {
        return shape.getBottom();
    }

    /** x of the end of the connector path, where the parent's edge arrives. */
    public final double getAnchorX() {
        return shape.getEndX();
    }

    public final double getAnchorY() {
        return shape.getEndY();
    }

    public final void translate(double dx, double dy) {
        shape.translate(dx, dy);
    }

    /** Vertical move, as the connector of this box's edge asks for it. */
    public final void setOffset(double dy) {
        shape.translate(0.0D, dy);
    }

    /** Merges the borders of other into this box's borders. */
    public final void include(Box other) {
        shape.copyBorderLinesFrom(other.shape);
    }

    public final void addChild(Box child) {
        include(child);
    }

    /** Extends the borders along the connector path. */
    public final void normalize() {
        shape.updateBendLines();
    }

    /** Reserves the line (a horizontal range at a y) below the box, e.g. for a bus. */
    public final void addGap(Interval gap) {
        // The gap goes into the bottom border, so later packing below this box keeps clear of the
        // reserved line.
        shape.borderLines[2].mergeMax(gap.getStart(), gap.getEnd(), gap.getMaxValue());
    }

    public final void setBounds(Interval line) {
        addGap(line);
    }

    /** The border line of the given side: 0 top, 1 right, 2 bottom, 3 left. */
    public final Interval spanAt(int side) {
        return shape.borderLines[side];
    }

    // ---- vertical packing against a horizontal line (range x, value y)

    /** Moves the box up or down so that its top touches the line. */
    public final void alignTo(Interval top) {
        attachBelow(top, 0.0D);
    }

    /** Moves the box up or down so that its top is gap below the line where both have a range. */
    public final void attachBelow(Interval line, double gap) {
        // A distance of Double.MAX_VALUE means the line and the top border share no horizontal
        // range, and the box is left where it is.
        double d = line.distanceTo(shape.borderLines[0]);
        if (d != Double.MAX_VALUE) {
            // The shift gap - d turns the measured distance into gap; for example, d 3 with gap 5
            // moves the box 2 down.
            shape.translate(0.0D, gap - d);
        }
    }

    public final void attachStart(Interval line, double gap) {
        attachBelow(line, gap);
    }

    /**
     * Moves the line (with one value) to run gap beyond the box on the given side: above the top
     * for NORTH, right of the right for EAST, left of the left for WEST, below the bottom for
     * SOUTH and CENTER. The box stays.
     */
    public final void place(Direction side, Interval line, double gap) {
        double value;
        if (side == Direction.NORTH) {
            value = getTop() - gap;
        } else if (side == Direction.EAST) {
            value = getRight() + gap;
        } else if (side == Direction.WEST) {
            value = getLeft() - gap;
        } else {
            value = getBottom() + gap;
        }
        // Only the line's value moves; e.g. bottom 40, gap 10 and a line at 35 give a shift of 15,
        // so the line ends at 50.
        line.shiftValue(value - line.getMaxValue());
    }

    // ---- horizontal packing against a vertical line (range y, value x)

    /** Moves the box left or right so that its right border is gap left of the line. */
    public final void attachFrom(Interval line, double gap) {
        double d = shape.borderLines[1].distanceTo(line);
        if (d != Double.MAX_VALUE) {
            // With d 8 and gap 3 the box moves 5 to the right, leaving 3 between its right border
            // and the line.
            shape.translate(d - gap, 0.0D);
        }
    }

    /** Moves the box left or right so that its left border is gap right of the line. */
    public final void attachTo(Interval line, double gap) {
        double d = line.distanceTo(shape.borderLines[3]);
        if (d != Double.MAX_VALUE) {
            // The same shift rule as attachBelow, applied along x with the left border.
            shape.translate(gap - d, 0.0D);
        }
    }

    public final void attachEnd(Interval line, double gap) {
        attachTo(line, gap);
    }

    /** The line takes this box's left border where that lies further left. */
    public final void alignFrom(Interval line) {
        // The two flags passed to merge are the only thing that tells alignFrom, alignEnd and
        // setSpanEnd apart, next to the border that is merged.
        line.merge(shape.borderLines[3], false, false);
    }

    /** The line takes this box's right border where that lies further right. */
    public final void alignEnd(Interval line) {
        line.merge(shape.borderLines[1], true, false);
    }

    public final void setSpanStart(Interval line) {
        alignEnd(line);
    }

    /** The line takes this box's bottom border where that lies further down. */
    public final void setSpanEnd(Interval line) {
        line.merge(shape.borderLines[2], true, false);
    }

    /** Center x of the shape's node and horizontal extent of the shape, read again on refresh. */
    static final class Core {
        private final SubtreeShape shape;
        private double center;
        private double min;
        private double max;

        Core(SubtreeShape shape) {
            this.shape = shape;
            refresh();
        }

        public final void refresh() {
            // The center comes from the node's own box, not from the borders, so a subtree that is
            // wider on one side still reports the node's middle.
            center = shape.box.getX() + shape.box.getWidth() / 2.0D;
            min = shape.getLeft();
            max = shape.getRight();
        }

        public final double center() {
            return center;
        }

        public final double minEdge() {
            return min;
        }

        public final double maxEdge() {
            return max;
        }
    }
}
