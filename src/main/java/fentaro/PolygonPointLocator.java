/*
 * Stores the vertices as raw objects and turns each one into doubles on demand through xOf and
 * yOf, so Point and Point2 vertices can be mixed. locate runs an even-odd ray cast with an
 * explicit test for the border. intersectionsWith solves each side against the segment
 * parametrically, sorts the hits along the segment and builds the result points through the
 * kernel. Only intersectionsWith reads the closed flag; locate always treats the vertex list as
 * closed.
 */
package fentaro;

import java.util.ArrayList;

/**
 * A polygon (or, if not closed, a polyline) of kernel points, locating points against it and
 * cutting segments with it. Coordinates are read as doubles: x/y of a Point, the approximate
 * Cartesian values of a Point2.
 */
public abstract class PolygonPointLocator {
    protected final Object[] points;
    protected final boolean closed;
    protected final GeometryKernel kernel;

    protected PolygonPointLocator(final Object[] points, final boolean closed, final GeometryKernel kernel) {
        this.points = points;
        this.closed = closed;
        this.kernel = kernel;
    }

    public final int size() {
        return points.length;
    }

    public final Object get(final int i) {
        return points[i];
    }

    /**
     * A Point2 is homogeneous, so its Cartesian x is approxX divided by approxW, e.g. (6, 4, 2)
     * gives x 3. Any other object is cast to Point, and the cast throws if it is not one.
     */
    static double xOf(final Object p) {
        if (p instanceof Point2) {
            Point2 q = (Point2) p;
            return q.approxX / q.approxW;
        }
        return ((Point) p).x;
    }

    static double yOf(final Object p) {
        if (p instanceof Point2) {
            Point2 q = (Point2) p;
            return q.approxY / q.approxW;
        }
        return ((Point) p).y;
    }

    /**
     * 1 if q lies inside the polygon, 0 on its border, -1 outside (even-odd rule). For another
     * polygon, 1 if one of its points lies inside this one, else 0 if one lies on the border,
     * else -1.
     */
    public final int locate(final Object q) {
        if (q instanceof PolygonPointLocator) {
            PolygonPointLocator other = (PolygonPointLocator) q;
            // Starts at outside and keeps the highest result seen. It returns at the first point
            // found inside, and a polygon with no points stays at -1.
            int best = -1;
            for (int i = 0; i < other.points.length; i++) {
                best = Math.max(best, locate(other.points[i]));
                if (best > 0) {
                    return best;
                }
            }
            return best;
        }
        double px = xOf(q);
        double py = yOf(q);
        int n = points.length;
        boolean inside = false;
        // j trails i by one, so the first pass pairs the last vertex with the first and the loop
        // also covers the closing side.
        for (int i = 0, j = n - 1; i < n; j = i++) {
            double xi = xOf(points[i]), yi = yOf(points[i]);
            double xj = xOf(points[j]), yj = yOf(points[j]);
            // on the edge from j to i
            double cross = (xi - xj) * (py - yj) - (yi - yj) * (px - xj);
            // cross is exactly zero when q is collinear with the side; the bounding-box test then
            // keeps only points that lie between the side's ends.
            if (cross == 0d && Math.min(xi, xj) <= px && px <= Math.max(xi, xj) && Math.min(yi, yj) <= py && py <= Math.max(yi, yj)) {
                return 0;
            }
            // Counts crossings of a ray going right from q. The side must straddle py, with one
            // end above and one not, which also excludes horizontal sides and a division by zero.
            // The crossing x must lie right of px. e.g. in the square with corners (0,0) and
            // (2,2), q (1,1) crosses only the side at x 2, so the flag toggles once, to inside.
            if ((yi > py) != (yj > py) && px < (xj - xi) * (py - yi) / (yj - yi) + xi) {
                inside = !inside;
            }
        }
        return inside ? 1 : -1;
    }

    /**
     * The points where the segment (a Segment, or an array of its two end points) crosses the
     * sides of the polygon, ordered from its start; created by the kernel if it is a
     * ValueFactory, else as Points.
     */
    public final Object[] intersectionsWith(final Object segment) {
        Object s;
        Object e;
        if (segment instanceof Segment) {
            s = ((Segment) segment).start;
            e = ((Segment) segment).end;
        } else {
            s = ((Object[]) segment)[0];
            e = ((Object[]) segment)[1];
        }
        double x1 = xOf(s), y1 = yOf(s), x2 = xOf(e), y2 = yOf(e);
        ArrayList found = new ArrayList();
        int n = points.length;
        // An open polyline of n points has n-1 sides. A closed one adds the side from the last
        // point back to the first, which the modulo reaches.
        int sides = closed ? n : n - 1;
        for (int i = 0; i < sides; i++) {
            Object a = points[i];
            Object b = points[(i + 1) % n];
            double x3 = xOf(a), y3 = yOf(a), x4 = xOf(b), y4 = yOf(b);
            // d is the cross product of the two directions. Zero means the sides are parallel or
            // degenerate; such sides are skipped, so overlapping collinear pieces yield no points.
            double d = (x2 - x1) * (y4 - y3) - (y2 - y1) * (x4 - x3);
            if (d == 0d) {
                continue;
            }
            // t is the position along the segment and u the position along the side; both lie
            // between 0 and 1 for a hit. e.g. segment (0,0)-(4,0) and side (2,-1)-(2,1) give d 8,
            // t 0.5 and u 0.5, a hit at (2,0).
            double t = ((x3 - x1) * (y4 - y3) - (y3 - y1) * (x4 - x3)) / d;
            double u = ((x3 - x1) * (y2 - y1) - (y3 - y1) * (x2 - x1)) / d;
            // End points count, so a hit at a vertex shared by two sides is reported once for each
            // side.
            if (t >= 0d && t <= 1d && u >= 0d && u <= 1d) {
                found.add(new double[] { t, x1 + t * (x2 - x1), y1 + t * (y2 - y1) });
            }
        }
        // Sorting by t orders the hits from the segment's start to its end.
        java.util.Collections.sort(found, new java.util.Comparator() {
            public int compare(final Object o1, final Object o2) {
                return Comparisons.compare(((double[]) o1)[0], ((double[]) o2)[0]);
            }
        });
        Object[] result = new Object[found.size()];
        for (int i = 0; i < result.length; i++) {
            double[] f = (double[]) found.get(i);
            result[i] = kernel instanceof ValueFactory ? ((ValueFactory) kernel).createPointFromDoubles(f[1], f[2]) : new Point(f[1], f[2]);
        }
        return result;
    }
}
