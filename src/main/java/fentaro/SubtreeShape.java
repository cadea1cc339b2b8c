/*
 * Keeps a subtree's outline as four Interval border lines, indexed top, right, bottom and left as
 * the constructor sets them up, together with an origin x, y against which the center and bend
 * points are stored. setSegmentBorders and setBoxBorders merge segments and boxes into the lines.
 * translate shifts the lines, origin and box together, and getLeft to getBottom read the overall
 * extent back. copyTransformedInto carries size, origin, center, lines and bends through a
 * LayoutOption and re-files each line under the side it maps to.
 */
package fentaro;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Stores and maintains auxiliary information about a layouted subtree of
 * a layouter. This may include horizontal and vertical border lines of
 * the bounding box of the respective subtree and points computed to help
 * reassemble the layout of the subtree.
 */
public final class SubtreeShape {
    private byte state;

    public static final byte FLAG_1 = 1; //0b1
    public static final byte FLAG_2 = 2; //0b10
    public static final byte FLAG_4 = 4; //0b100
    public static final byte FLAG_8 = 8; //0b1000

    private List bendPoints;

    /**
     * Start of the edge path relative to x, y: the first in-edge's relative source point plus half
     * the box, or 0,0 for a node with no in-edges.
     */
    private double centerX;
    private double centerY;

    Node2 node;

    Bounds4 box;

    double x;
    double y;
    double dx;
    double dy;

    /**
     * Index 0 is top, 1 right, 2 bottom, 3 left; horizontal lines range over x with y as their
     * value, vertical lines the reverse.
     */
    public Interval[] borderLines = new Interval[4];

    private Node2 getNode() {
        return node;
    }

    private Bounds4 getBox() {
        return box;
    }

    SubtreeShape(Node2 node, Bounds4 box) {
        this.node = node;
        this.box = box;
        x = box.getX();
        y = box.getY();
        double boxX, boxY;
        // A box with no positive width or height is treated as 1 wide or high and its origin moved
        // back by 0.5, centring the outline on the original point; for example, width 0 at x 10
        // becomes x 9.5 spanning to 10.5.
        if ((boxX = box.getWidth()) <= 0.0D) {
            boxX = 1.0D;
            x -= 0.5D;
        }
        if ((boxY = box.getHeight()) <= 0.0D) {
            boxY = 1.0D;
            y -= 0.5D;
        }

        // Each line starts as a range from 0, then shiftRange moves it onto the box edge and
        // shiftValue sets its position across.
        borderLines[0] = new Interval(0.0D, boxX, 0.0D);
        borderLines[0].shiftRange(x);
        borderLines[0].shiftValue(y);

        borderLines[2] = new Interval(0.0D, boxX, 0.0D);
        borderLines[2].shiftRange(x);
        borderLines[2].shiftValue(y + boxY);

        borderLines[1] = new Interval(0.0D, boxY, 0.0D);
        borderLines[1].shiftRange(y);
        borderLines[1].shiftValue(x + boxX);

        borderLines[3] = new Interval(0.0D, boxY, 0.0D);
        borderLines[3].shiftRange(y);
        borderLines[3].shiftValue(x);

        if (node.inDegree > 0) {
            Point point = ((LayoutGraph) node.graph).getSourcePointRel(node.firstIn);
            centerX = point.x + boxX * 0.5D;
            centerY = point.y + boxY * 0.5D;
        } else {
            centerX = 0.0D;
            centerY = 0.0D;
        }
        // state starts at the FLAG_1 value.
        state = 0x1;
    }

    private Rectangle3 getBoxBounds() {
        double minX = box.getX();
        double minY = box.getY();
        return new Rectangle3(minX, minY, box.getWidth(), box.getHeight());
    }

    /**
     * Spans the extremes of all four lines, which may reach beyond the original box.
     */
    public final Bounds2 getBounds() {
        double minX = getLeft();
        double minY = getTop();
        return new Rectangle3(minX, minY, getRight() - minX, getBottom() - minY);
    }

    /**
     * End of the edge path in absolute coordinates: the last stored bend, or the center when no
     * bend was added.
     */
    public final double getEndX() {
        if (bendPoints == null) {
            return centerX + x;
        }
        Point point = (Point) bendPoints.get(bendPoints.size() - 1);
        return point.x + x;
    }

    public final double getEndY() {
        if (bendPoints == null) {
            return centerY + y;
        }
        Point point = (Point) bendPoints.get(bendPoints.size() - 1);
        return point.y + y;
    }

    /**
     * Merges each segment from the center through the stored bends in order, turning the relative
     * points into absolute ones with the current x, y so the latest translate is reflected.
     */
    public final void updateBendLines() {
        if (bendPoints != null) {
            double lastX = centerX + x;
            double lastY = centerY + y;
            for (int index = 0; index < bendPoints.size(); index++) {
                Point point = (Point) bendPoints.get(index);
                setSegmentBorders(lastX, lastY, point.x + x, point.y + y);
                lastX = point.x + x;
                lastY = point.y + y;
            }
        }
    }

    /**
     * Points are stored relative to the current origin, so a later translate moves them without
     * touching the list; for example, adding (15, 20) with origin (10, 5) stores (5, 15).
     */
    public final void addBendPoint(double px, double py) {
        if (bendPoints == null) {
            bendPoints = new ArrayList(8);
        }
        bendPoints.add(new Point(px - x, py - y));
    }

    // Extends the border lines by each segment of the edge's path.
    public final void addEdgeBends(LayoutGraph graph, Edge edge) {
        // Unlike updateBendLines, this works in absolute graph coordinates: source point, each
        // bend, then the target point.
        BendList bends = graph.getBends((Object) edge);
        Point pt = graph.getSourcePoint(edge);
        double lastX = pt.x;
        double lastY = pt.y;
        for (int ix = 0; ix < bends.size(); ix++) {
            Point point = bends.getPoint(ix);
            setSegmentBorders(lastX, lastY, point.x, point.y);
            lastX = point.x;
            lastY = point.y;
        }
        Point endPoint = graph.getTargetPoint(edge);
        setSegmentBorders(lastX, lastY, endPoint.x, endPoint.y);
    }

    /**
     * Appends the stored bends in reverse order, converted to absolute coordinates.
     */
    public final void copyBendsTo(BendList bends) {
        if (bendPoints != null) {
            for (int i = bendPoints.size() - 1; i >= 0; i--) {
                Point point = (Point) bendPoints.get(i);
                bends.addPoint(point.x + x, point.y + y);
            }
        }
    }

    private double getX() {
        return x;
    }

    private double getY() {
        return y;
    }

    private byte getState() {
        return state;
    }

    /**
     * Merges the segment's bounding box into all four lines: top and left take the minimum, right
     * and bottom the maximum. A side along which the segment has no extent is padded by 0.5 each
     * way. So a vertical segment from (5,0) to (5,10) gives top and bottom ranges 4.5..5.5, and a
     * single point becomes a 1x1 square.
     */
    public final void setSegmentBorders(double x1, double y1, double x2, double y2) {
        double minX = Math.min(x1, x2);
        double minY = Math.min(y1, y2);
        double maxX = Math.max(x1, x2);
        double maxY = Math.max(y1, y2);
        if (x1 == x2) {
            //If a segment is vertical
            if (y1 == y2) {
                //And has zero length
                borderLines[0].mergeMin(minX - 0.5D, maxX + 0.5D, minY);
                borderLines[1].mergeMax(minY - 0.5D, maxY + 0.5D, maxX);
                borderLines[2].mergeMax(minX - 0.5D, maxX + 0.5D, maxY);
                borderLines[3].mergeMin(minY - 0.5D, maxY + 0.5D, minX);
            } else {
                borderLines[0].mergeMin(minX - 0.5D, maxX + 0.5D, minY);
                borderLines[1].mergeMax(minY, maxY, maxX);
                borderLines[2].mergeMax(minX - 0.5D, maxX + 0.5D, maxY);
                borderLines[3].mergeMin(minY, maxY, minX);
            }
        } else if (y1 == y2) {
            // For a horizontal segment, the vertical lines get the 0.5 padding instead.
            borderLines[0].mergeMin(minX, maxX, minY);
            borderLines[1].mergeMax(minY - 0.5D, maxY + 0.5D, maxX);
            borderLines[2].mergeMax(minX, maxX, maxY);
            borderLines[3].mergeMin(minY - 0.5D, maxY + 0.5D, minX);
        }
        else {
            // A diagonal segment is merged as its plain bounding box.
            borderLines[0].mergeMin(minX, maxX, minY);
            borderLines[1].mergeMax(minY, maxY, maxX);
            borderLines[2].mergeMax(minX, maxX, maxY);
            borderLines[3].mergeMin(minY, maxY, minX);
        }
    }

    /**
     * Uses the same min/max split as setSegmentBorders, without padding.
     */
    public final void setBoxBorders(double x, double y, double w, double h) {
        Interval horizontalBounds1 = borderLines[0];
        Interval verticalBounds1 = borderLines[1];

        Interval horizontalBounds2 = borderLines[2];
        Interval verticalBounds2 = borderLines[3];

        horizontalBounds1.mergeMin(x, x + w, y);
        horizontalBounds2.mergeMax(x, x + w, y + h);
        verticalBounds1.mergeMax(y, y + h, x + w);
        verticalBounds2.mergeMin(y, y + h, x);
    }

    /**
     * The first flag passed to merge is true for the right and bottom lines and false for the top
     * and left ones.
     */
    public final void copyBorderLinesFrom(SubtreeShape other) {
        borderLines[0].merge(other.borderLines[0], false, false);
        borderLines[1].merge(other.borderLines[1], true, false);
        borderLines[2].merge(other.borderLines[2], true, false);
        borderLines[3].merge(other.borderLines[3], false, false);
    }

    /**
     * Leftmost extent: the starts of the top and bottom ranges or the smallest value of the left
     * line; the other three getters mirror this.
     */
    public final double getLeft() {
        return Math.min(borderLines[0].getStart(), Math.min(borderLines[2].getStart(), borderLines[3].getMinValue()));
    }

    public final double getTop() {
        return Math.min(borderLines[0].getMinValue(), Math.min(borderLines[1].getStart(), borderLines[3].getStart()));
    }

    public final double getRight() {
        return Math.max(borderLines[0].getEnd(), Math.max(borderLines[2].getEnd(), borderLines[1].getMaxValue()));
    }

    public final double getBottom() {
        return Math.max(borderLines[1].getEnd(), Math.max(borderLines[2].getMaxValue(), borderLines[3].getEnd()));
    }

    private Interval getBorderLine(int index) {
        return borderLines[index];
    }

    /**
     * Horizontal lines shift their range by valueX and their value by valueY, vertical lines the
     * other way round; the center and bends follow because they are stored relative to x, y.
     */
    public final void translate(double valueX, double valueY) {
        borderLines[0].shiftRange(valueX);
        borderLines[0].shiftValue(valueY);

        borderLines[1].shiftRange(valueY);
        borderLines[1].shiftValue(valueX);

        borderLines[2].shiftRange(valueX);
        borderLines[2].shiftValue(valueY);

        borderLines[3].shiftRange(valueY);
        borderLines[3].shiftValue(valueX);

        x += valueX;
        y += valueY;
        box.setLocation(box.getX() + valueX, box.getY() + valueY);
    }

    public final SubtreeShape copyTransformed(LayoutOption option) {
        // The new shape gets a fresh RectangleLayout box, whose size and location
        // copyTransformedInto then overwrites.
        SubtreeShape shape = new SubtreeShape(node, new RectangleLayout());
        shape.state = state;
        copyTransformedInto(shape, option);
        return shape;
    }

    public final void copyTransformedInto(SubtreeShape shape, LayoutOption option) {
        // Size, origin and center are each wrapped as a Direction, transformed by option and read
        // back from coords.
        Direction dir = Direction.create(box.getWidth(), box.getHeight());
        Direction dir2 = dir.transform(option);
        shape.box.setSize(dir2.coords[0], dir2.coords[1]);

        dir = Direction.create(x, y);
        dir2 = dir.transform(option);

        shape.x = dir2.coords[0];
        shape.y = dir2.coords[1];

        shape.box.setLocation(shape.x, shape.y);

        dir = Direction.create(centerX, centerY);
        dir2 = dir.transform(option);

        shape.centerX = dir2.coords[0];
        shape.centerY = dir2.coords[1];

        Interval borderInterval[] = new Interval[4];
        for (int i = 0; i < borderLines.length; i++) {
            Interval iVal = borderLines[i];

            // Each line is mirrored using the signs of the inverse option's rows, with the flag
            // order swapped between horizontal and vertical lines. It is then stored under the
            // side its own side maps to, and a side that maps to none of the four directions
            // throws IllegalArgumentException.
            LayoutOption layoutOption = option.inverse;

            if (i == 0 || i == 2) {
                Direction dir0 = layoutOption.rows[0];
                Direction dir1 = layoutOption.rows[1];
                iVal = iVal.mirrored(dir1.getX() < 0.0, dir0.getX() < 0.0);
            }
            else {
                Direction dir0 = layoutOption.rows[0];
                Direction dir1 = layoutOption.rows[1];
                iVal = iVal.mirrored(dir0.getX() < 0.0, dir1.getX() < 0.0);
            }

            Direction sideDir;
            if ((sideDir = Direction.forSide(i).transform(option)) == Direction.NORTH) {
                borderInterval[0] = iVal;
            } else if (sideDir == Direction.EAST) {
                borderInterval[1] = iVal;
            } else if (sideDir == Direction.SOUTH) {
                borderInterval[2] = iVal;
            } else if (sideDir == Direction.WEST) {
                borderInterval[3] = iVal;
            } else {
                throw new IllegalArgumentException("not a direction " + sideDir);
            }
        }

        // Replaces the target's lines outright, so the intervals built by its constructor are
        // dropped.
        shape.borderLines = borderInterval;

        // Bends stay relative and are transformed point by point, without adding the transformed
        // origin.
        if (bendPoints != null) {
            List points = new ArrayList();

            for (Iterator iterator = bendPoints.iterator(); iterator.hasNext();) {
                Point pBend = (Point) iterator.next();
                Direction dirPt = Direction.fromPoint(pBend).transform(option);
                points.add(new Point(dirPt.coords[0], dirPt.coords[1]));
            }

            shape.bendPoints = points;
        }
    }

    @Override
    public final String toString() {
        // Lists the origin, dx, dy and the four border lines; the center and bend points are left
        // out.
        StringBuilder sb = new StringBuilder();
        sb.append("SubtreeShape{");
        sb.append("x=").append(x).append(", y=").append(y).append(", dx=").append(dx).append(", dy=").append(dy)
                .append(", borderLines=").append(borderLines == null ? null : Arrays.asList(borderLines)).append("}");

        String str_representation = sb.toString();

        sb.delete(0, sb.length());

        return str_representation;
    }
}
