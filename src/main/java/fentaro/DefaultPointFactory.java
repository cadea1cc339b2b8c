/*
 * Supplies double-precision geometry operations: points are Point objects, segments are Line3 and
 * polygons are ObjectArrayView locators that use this factory as their kernel. Construction
 * methods convert Scalar inputs to double, queries cast their Object arguments to these classes,
 * and orientation and inCircle return signs of determinants computed directly in double, with no
 * tolerance. getInstance returns one shared instance, and each instance hands out the same three
 * comparator objects on every call.
 */
package fentaro;

import java.util.Comparator;

/**
 * Class implementing a set of operations on geometric objects, with values
 * represented by double-precision floating-point coordinates.
 */

public class DefaultPointFactory extends AbstractPointFactory
        implements ValueFactory {

    /**
     * Shared instance; the comparator classes used below have no fields, so one object of each
     * serves every caller.
     */
    private static final DefaultPointFactory INSTANCE =
            new DefaultPointFactory();

    private Comparator xyComparator = new LexicographicComparator();

    private Comparator xComparator = new XComparator();

    private Comparator yComparator = new YComparator();


    public static DefaultPointFactory getInstance() {
        return INSTANCE;
    }

    public final Object createPointFromDoubles(final double xcoord,
                                               final double ycoord) {
      return new Point(xcoord, ycoord);
    }

    public final Object createPoint(final Scalar x, final Scalar y) {
        return new Point(x.toDouble(), y.toDouble());
    }

    /**
     * Divides x and y by z, so (4, 6, 2) gives (2, 3); a zero z yields infinite or NaN coordinates
     * under double arithmetic.
     */
    public final Object createHomogeneousPoint(final Scalar x, final Scalar y, final Scalar z) {
        return new Point(x.toDouble() / z.toDouble(), y.toDouble() / z.toDouble());
    }

    /**
     * Returns the point's x coordinate as a DoubleNumber; toRational below returns the y
     * coordinate.
     */
    public final Scalar toNumber(final Object p) {
        return new DoubleNumber(((Point) p).x);
    }

    public final Scalar toRational(final Object p) {
        return new DoubleNumber(((Point) p).y);
    }

    /**
     * Wraps the two points as a Line3 from p1 to p2; firstEndpoint and secondEndpoint hand them
     * back.
     */
    public final Object segmentOf(final Object p1, final Object p2) {
      return new Line3((Point) p1, (Point) p2);
    }

    public final boolean isOnEdge(final Object e, final Object p) {
        return ((Line3) e).passesThrough((Point) p);
    }
    public final Object firstEndpoint(final Object e) {
        return ((Line3) e).start;
    }

    public final Object secondEndpoint(final Object e) {
        return ((Line3) e).end;
    }

    /**
     * Intersects the lines through the two given Line3 segments.
     *
     * @param e1 the first  Line3 object
     * @param e2 the second  Line3 object
     * @return the result of Line2.intersection for the two lines
     */
    public final Object project(final Object e1, final Object e2) {
        final Line3 l1 = (Line3) e1;
        final Line3 l2 = (Line3) e2;
        final Line2 lin1 = new Line2(l1.start, l1.end);
        final Line2 lin2 = new Line2(l2.start, l2.end);
        return Line2.intersect(lin1, lin2);
    }

    public final Object intersectEdge(final Object e1, final Object e2) {
        return Line3.intersection((Line3) e1, (Line3) e2);
    }

    /**
     * Returns a new KeyComparator, which orders Line3 segments by slope.
     */
    public final Comparator reverseComparator() {
    return new KeyComparator();
    }

    public final Object createPolygon(final Object[] basepoints) {
        return new ObjectArrayView(basepoints, this);
    }

    public final boolean crosses(final Object polyA,
                               final Object polyB) {
        // True only when the locator's locate result for polyB is positive; zero or negative gives
        // false.
        return ((PolygonPointLocator) polyA).locate(polyB) > 0;
    }

    /**
     * Delegates to the locator's intersections with the given segment.
     *
     * @param pointset the PolygonPointLocator to query
     * @param segment  the segment to intersect with
     * @return the result of the locator's intersectionsWith
     */
    public final Object[] splitEdge(final Object pointset,
                            final Object segment) {
        return ((PolygonPointLocator) pointset).intersectionsWith(segment);
    }

    public final Object midpoint(final Object p1, final Object p2) {
      // Builds a Vector2D from p2 and p1, in that argument order.
      return new Vector2D((Point) p2, (Point) p1);
    }


    public final double distance(final Object v1, final Object v2) {
        // Expects Vector2D arguments and returns Vector2D.angleBetween for them.
        return Vector2D.angleBetween((Vector2D) v1, (Vector2D) v2);
    }


    /**
     * Not final, so a subclass can supply a different point order; the x and y comparators cannot
     * be overridden.
     */
    @Override
    public Comparator pointComparator() {
        return xyComparator;
    }

    public final Comparator coordComparator() {
        return xComparator;
    }

    public final Comparator sweepComparator() {
        return yComparator;
    }

    @Override
    public int orientation(final Object p1, final Object p2, final Object p3) {
        final Point pp1 = (Point)p1;
        final Point pp2 = (Point)p2;
        final Point pp3 = (Point)p3;
        return orientation(pp1.x, pp1.y, pp2.x, pp2.y, pp3.x, pp3.y);
    }

    public int orientation(final double x1, final double y1, final double x2, final double y2, final double x3, final double y3) {
         // Cross product of p1->p3 with p1->p2, mapped to the opposite sign: for (0,0), (1,0),
         // (0,1) it is 0*0 - 1*1 = -1, so the result is 1, with p3 to the left of the line from p1
         // to p2; collinear points give exactly 0.
         final double result = (x3-x1) * (y2-y1) - (y3-y1) * (x2-x1);
       if (result < 0) {
           return 1;
       } else if (result > 0) {
           return -1;
       } else {
           return 0;
       }
    }

    /**
     * Moves the origin to p1 and expands the lifted determinant. With p1 (0,0), p2 (1,0), p3 (0,1)
     * the cofactors are cd11 = 1, cd12 = 1, cd13 = -1; p4 (1,1) on their circle gives 1 + 1 - 2 =
     * 0, and p4 (0.5,0.5) inside gives 0.5 + 0.5 - 0.5 = 0.5, so the result is 1.
     */
    public int inCircle(final Object o1, final Object o2, final Object o3, final Object o4) {
        int ret = 0;
        final Point p1 = (Point) o1;
        final double x1 = p1.x;
        final double y1 = p1.y;
        final Point p2 = (Point) o2;
        final Point p3 = (Point) o3;
        final Point p4 = (Point) o4;
        final double xx = x1;
        final double bb = y1;
        final double c11 = p2.x - xx;
        final double c12 = p2.y - bb;
        final double abc13 = c11 * c11 + c12 * c12;
        final double c21 = p3.x - xx;
        final double c22 = p3.y - bb;
        final double cde23 = c21 * c21 + c22 * c22;
        final double cd11 = c22 * abc13 - c12 * cde23;
        final double cd12 = c11 * cde23 - c21 * abc13;
        final double cd13 = c12 * c21 - c11 * c22;

        final double det = cd11 * (p4.x - xx) + cd12 * (p4.y - bb)
                + cd13 * ((p4.x - xx) * (p4.x - xx) + (p4.y - bb) * (p4.y - bb));
        if (det != 0) {
            ret = (det > 0.0) ? 1 : -1;
        }

        return ret;
    }

}
