package fentaro;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * intersects a ray with the diamond spanned by the side midpoints of the
 * node bounds
 * 
 */
public final class RectangleIntersector implements ShapeIntersector {

    private static final double EPSILON = 1e-10;

    /**
     * @see fentaro.ShapeIntersector#intersect(fentaro.Bounds4,
     *      double, double, double, double)
     */
    @Override
    public final Point intersect(final Bounds4 bounds, final double x, final double y,
            final double directionX, final double directionY) {
        // calculate center
        final double width = bounds.getWidth();
        // Input offsets and the returned point are both relative to the bounds' centre. The result
        // is null when the direction is zero or no diamond side is hit.
        final double hw = width * 0.5d;
        final double left = bounds.getX();
        final double right = left + width;
        final double cx = left + hw;
        final double height = bounds.getHeight();
        final double hh = height * 0.5d;
        final double bottom = bounds.getY();
        final double top = bottom + height;
        final double cy = bottom + hh;

        // calculate source position
        final double sx = cx + x;
        final double sy = cy + y;

        // calculate approximated target position
        double tx = sx - directionX;
        double ty = sy - directionY;

        // fail if direction is illegal
        if (directionX > 0) {
            // If the source is not already beyond the side the ray must cross, the target is moved
            // 10 units past that side along the ray, so the line crosses the diamond.
            if (sx > left) {
                // target must be left to the source
                tx = left - 0x0a;
                ty = sy + ((tx - sx) / directionX * directionY);
            }
        } else if (directionX < 0) {
            if (sx < right) {
                // target must be right to the source
                tx = right + 0x0a;
                ty = sy + ((tx - sx) / directionX * directionY);
            }
        } else if (directionY > 0) {
            if (sy > bottom) {
                // target must be before the bounds
                tx = sx;
                ty = bottom - 0x0a;
            }
        } else if (directionY < 0) {
            if (sy < top) {
                // target must be behind the bounds
                tx = sx;
                ty = top + 0x0a;
            }
        } else {
            // the given direction is 0:0!
            return null;
        }

        final List intersections = new ArrayList();

        // the distance allowed for inaccurate calculations
        final double e = hw + EPSILON;
        // intersect with the segment from (cx, bottom) to (left, cy)
        Point ip = segmentIntersection(tx, ty, sx, sy, cx, bottom, left, cy);
        if (ip != null) {
            final double distance = (ip.x - left);
            if (-EPSILON < distance && distance < e) {
                intersections.add(ip);
            }
        }
        // intersect with the segment from (left, cy) to (cx, top)
        ip = segmentIntersection(tx, ty, sx, sy, left, cy, cx, top);
        if (ip != null) {
            final double distance = (ip.x - left);
            if (-EPSILON < distance && distance < e) {
                intersections.add(ip);
            }
        }
        // intersect with the segment from (cx, top) to (right, cy)
        ip = segmentIntersection(tx, ty, sx, sy, cx, top, right, cy);
        if (ip != null) {
            final double distance = (right - ip.x);
            if (-EPSILON < distance && distance < e) {
                intersections.add(ip);
            }
        }
        // intersect with the segment from (right, cy) to (cx, bottom)
        ip = segmentIntersection(tx, ty, sx, sy, right, cy, cx, bottom);
        if (ip != null) {
            final double distance = (right - ip.x);
            if (-EPSILON < distance && distance < e) {
                intersections.add(ip);
            }
        }

        // now find the intersection nearest to the target position
        if (intersections.isEmpty()) {
            return null;
        }
        if (intersections.size() == 1) {
            final Point n = (Point) intersections.get(0);
            return new Point(n.x - cx, n.y - cy);
        }
        Iterator it = intersections.iterator();
        final Point p = (Point) it.next();
        final double dx = p.x - tx;
        final double dy = p.y - ty;
        double min = dx * dx + dy * dy;
        Point ps = p;
        while (it.hasNext()) {
            final Point o = ((Point) it.next());
            final double dxt = o.x - tx;
            final double dyt = o.y - ty;
            final double dn = dxt * dxt + dyt * dyt;
            if (min > dn) {
                min = dn;
                ps = o;
            }
        }
        return new Point(ps.x - cx, ps.y - cy);
    }

    private static Point segmentIntersection(final double x1, final double y1,
            final double x2, final double y2, final double x3, final double y3,
            final double x4, final double y4) {
        // calculate denominator
        double a1, a2, b1, b2, denominator;
        a1 = y2 - y1;
        b1 = x1 - x2;
        a2 = y4 - y3;
        b2 = x3 - x4;
        denominator = a1 * b2 - a2 * b1;
        // Exact zero test. Nearly parallel lines give a hit far away, which the range check then
        // drops.
        if (denominator == 0) { // the lines are parallel
            return null;
        }
        // Both lines are written as a*x + b*y = c and solved by Cramer's rule.
        final double c1 = a1 * x1 + b1 * y1;
        final double c2 = a2 * x3 + b2 * y3;
        return new Point((b2 * c1 - b1 * c2) / denominator, (a1 * c2 - a2 * c1)
                / denominator);
    }
}
