/*
 * Sorts points by their angle around the centroid of a fixed point set, measured from the constant
 * vector (0, -1). The constructor computes the centroid once, and every later compare call
 * measures both points against that same centroid.
 */
package fentaro;

import java.util.Comparator;

final class AngleComparator3
implements Comparator {
    private Point center;

    private static final Vector2D referenceDir = new Vector2D(0.0, -1.0);

    AngleComparator3(Point[] pts) {
        double sumX = 0.0;
        double sumY = 0.0;
        for (int i = 0; i < pts.length; ++i) {
            sumX += pts[i].x;
            sumY += pts[i].y;
        }
        // An empty array divides 0.0 by 0, so the centroid becomes NaN.
        center = new Point(sumX / pts.length, sumY / pts.length);
    }

    @Override
    public final int compare(Object obj1, Object obj2) {
        Vector2D v1 = new Vector2D(center, (Point) obj1);
        Vector2D v2 = new Vector2D(center, (Point) obj2);
        double angle1 = Vector2D.angleBetween(referenceDir, v1);
        double angle2 = Vector2D.angleBetween(referenceDir, v2);
        // Equal angles give 0, so points on the same ray from the centroid keep their relative
        // order in a stable sort.
        return (angle1 < angle2) ? (-1) : (angle1 > angle2 ? 1 : 0);
    }
}
