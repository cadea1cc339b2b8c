/*
 * Computes Euclidean distances between axis-parallel rectangles, label shapes, segments and
 * points. Label shapes facing one of the four unit directions become a Bounds3 through getAxisRect
 * and are measured by projected interval gaps. Other shapes first get an epsilon overlap test,
 * then the smallest distance between their edges and the rectangle's sides. Every segment distance
 * comes down to segmentPointDistance.
 */
package fentaro;

final class DistanceUtil 
{
    /**
     * Tolerance passed to the LabelShape overlap and containment tests for rotated shapes.
     */
    private static final double EPSILON = 1.0E-3;

    private DistanceUtil() {
    }

    /**
     * True only for the four exact unit directions; any other vector, even a scaled one such as
     * (0,-2), takes the rotated path.
     */
    private static boolean isAxisAligned(final LabelShape box) {
    	if(
    			(box.dirX == 0 && box.dirY == -1)
    			|| 
    			(box.dirX == 0 && box.dirY == 1)
    			||
    			(box.dirX == -1 && box.dirY == 0)
    			||
    			(box.dirX == 1 && box.dirY == 0)
    	)
    		return true;
    	else
            return false;
    }

    /**
     * For (0,-1) the box extends height above (x,y), and for (0,1) it lies width to the left of x.
     * For (1,0) and (-1,0) width and height swap. Any other direction gives null, so callers check
     * isAxisAligned first.
     */
    private static Bounds3 getAxisRect(final LabelShape box) 
    {
    	double originX;
		double originY;
		double width;
		double height;
		
		if(box.dirX == 0 && box.dirY == -1)
		{
			originX = box.x;
			originY = box.y - box.height;
			width = box.width;
			height = box.height;
		}
		else if(box.dirX == 0 && box.dirY == 1)
		{
			originX = box.x - box.width;
			originY = box.y;
			width = box.width;
			height = box.height;
		}
		else if(box.dirX == 1 && box.dirY == 0)
		{
			originX = box.x;
			originY = box.y;
			width = box.height;
			height = box.width;
		}
		else if(box.dirX == -1 && box.dirY == 0)
		{
			originX = box.x - box.height;
			originY = box.y - box.width;
			width = box.height;
			height = box.width;
		}
		else
			return null;
			
		return new Bounds3(originX, originY, width, height);
    }

    static double rectLabelDistance(final Bounds3 rect, final LabelShape box) {
        if (isAxisAligned(box)) {
            return rectRectDistance(rect, getAxisRect(box));
        }
        if (LabelShape.intersectsRect(box, rect, EPSILON)) {
            return 0.0;
        }
        final Point[] corners = LabelShape.corners(box);
        return rectPolygonDistance(rect, corners);
    }

    /**
     * Without overlap, the x and y gaps are the legs of a right triangle. Example: r1 at (0,0)
     * size 2x2 and r2 at (5,6) size 1x1 give gaps 3 and 4, so the result is 5.
     */
    private static double rectRectDistance(final Bounds3 r1, final Bounds3 r2) {
        final boolean intersects = Bounds3.intersects(r1, r2);
        if (intersects) {
            return 0.0;
        }
        double yDist = projectedGap(r1, r2, false);
        double xDist = projectedGap(r1, r2, true);
        return Math.sqrt(yDist * yDist + xDist * xDist);
    }

    // Signed gap between the projections of both rectangles onto the x axis (xy == true) or the y axis
    private static double projectedGap(final Bounds3 r1, final Bounds3 r2, final boolean xy) {
        final double s1 = xy ? r1.originX : r1.originY;
        final double e1 = xy ? r1.originX + r1.width : r1.originY + r1.height;
        final double s2 = xy ? r2.originX : r2.originY;
        final double e2 = xy ? r2.originX + r2.width : r2.originY + r2.height;
        return intervalGap(s1, e1, s2, e2);
    }

    /**
     * Negative when the right interval lies wholly before the left one, positive when after, 0
     * when they touch or overlap; callers square it, so only the size matters. Example: [0,2] and
     * [5,7] give 3.
     */
    private static double intervalGap(final double lhsMin, final double lhsMax, final double rhsMin, final double rhsMax) {
        if (rhsMax < lhsMin) {
            return rhsMax - lhsMin;
        } else if (lhsMax < rhsMin) {
            return rhsMin - lhsMax;
        }
        return 0.0;
    }

    /**
     * When two segments do not cross, the closest pair includes an endpoint of one of them, so the
     * smallest of the four endpoint distances is exact.
     */
    private static double segmentDistance(final Line3 s1, final Line3 s2) {
        final Point ip = Line3.intersection(s1, s2);
        if (ip != null) {
            return 0.0;
        }
        return Math.min(Math.min(Math.min(segmentPointDistance(s1, s2.start), segmentPointDistance(s1, s2.end)), segmentPointDistance(s2, s1.start)), segmentPointDistance(s2, s1.end));
    }

    /**
     * Builds the left, right, bottom and top sides and tests each polygon edge against all four;
     * the modulo closes the polygon from its last corner back to its first. An empty polygon
     * returns Double.MAX_VALUE.
     */
    private static double rectPolygonDistance(final Bounds3 rectangle, final Point[] polygon) {
    	final Size size = rectangle;
        final Point origin = rectangle.origin();        
        final Point point = new Point(origin.x, origin.y + size.height);
        final Point point0 = new Point(point.x + size.width, point.y);
        final Point point1 = new Point(point0.x, origin.y);
        final Line3[] line = new Line3[]{new Line3(origin, point), new Line3(point1, point0), new Line3(origin, point1), new Line3(point, point0)};
        double best = Double.MAX_VALUE;
        for (int i = 0; i < polygon.length; i++) {
        	final Line3 sl = new Line3(polygon[i], polygon[(i + 1) % polygon.length]);
            for (int j = 0; j < 4; j++) {
                final Line3 rl = line[j];
                double d;
                final Point ip = Line3.intersection(sl, rl);
                if (ip != null) {
                    d = 0.0;
                } else {
                    d = Math.min(Math.min(Math.min(segmentPointDistance(sl, rl.start), segmentPointDistance(sl, rl.end)), segmentPointDistance(rl, sl.start)), segmentPointDistance(rl, sl.end));
                }
                best = Math.min(best, d);
            }
        }

        return best;
    }

    /**
     * Points inside the shape return 0; otherwise the result is the smallest distance to its four
     * boundary edges.
     */
    private static double labelPointDistance(final LabelShape box, final Point pt) {
        if (isAxisAligned(box)) {
            final Bounds3 r = getAxisRect(box);
            if (r.contains(pt)) {
                return 0.0;
            }
            final Point p = r.origin();
            final Point p2 = new Point(p.x, p.y + r.height);
            final Point p3 = new Point(p2.x + r.width, p2.y);
            final Point p4 = new Point(p3.x, p.y);
            double d = Double.MAX_VALUE;
            d = Math.min(d, segmentPointDistance(new Line3(p, p2), pt));
            d = Math.min(d, segmentPointDistance(new Line3(p4, p3), pt));
            d = Math.min(d, segmentPointDistance(new Line3(p, p4), pt));
            d = Math.min(d, segmentPointDistance(new Line3(p2, p3), pt));
            return d;
        }
        if (LabelShape.containsPoint(box, pt, EPSILON)) {
            return 0.0;
        }
        final Point[] p = LabelShape.corners(box);
        double d = Double.MAX_VALUE;
        for (int i = 0; i < 4; i++) {
            d = Math.min(d, segmentPointDistance(new Line3(p[i], p[(i + 1) % 4]), pt));
        }
        return d;
    }

    private static double rectPointDistance(final Bounds3 r, final Point pt) {
        if (r.contains(pt)) {
            return 0.0;
        }
        final Point p = r.origin();
        final Point p2 = new Point(p.x, p.y + r.height);
        final Point p3 = new Point(p2.x + r.width, p2.y);
        final Point p4 = new Point(p3.x, p.y);
        double d = Double.MAX_VALUE;
        d = Math.min(d, segmentPointDistance(new Line3(p, p2), pt));
        d = Math.min(d, segmentPointDistance(new Line3(p4, p3), pt));
        d = Math.min(d, segmentPointDistance(new Line3(p, p4), pt));
        d = Math.min(d, segmentPointDistance(new Line3(p2, p3), pt));
        return d;
    }

    /**
     * Distance between a line segment and a point.
     */
    private static double segmentPointDistance(final Line3 s, final Point v) {
		double p0x = s.start.x;
		double p1x = s.end.x;
		double p0y = s.start.y;
		double p1y = s.end.y;
		double p2x = v.x;
		double p2y = v.y;

		double ux = p1x - p0x;
		double uy = p1y - p0y;
		double wx = p2x - p0x;
		double wy = p2y - p0y;
		double proj = 0;

		// If the point projects before the start, w is kept and the result is the distance to the
		// start; a zero-length segment also lands here, so nothing divides by zero. Otherwise w
		// becomes end minus point. A non-positive dot product then means the point lies past the
		// end, and its endpoint distance is used. In every other case proj becomes the squared
		// length along the segment, leaving the perpendicular part. Example: segment (0,0)-(4,0)
		// and point (2,3) give proj 64/16 = 4 and diff 4 + 9 - 4 = 9, so 3.
		if (ux * wx + uy * wy > 0) 
		{
			wx = ux - wx;
			wy = uy - wy;

			proj = ux * wx + uy * wy;

			if (proj <= 0) {
				proj = 0;
			} else {
				proj = proj * proj / (ux * ux + uy * uy);
			}
		}

		double diff = wx * wx + wy * wy - proj;
		// Rounding can push the difference slightly below zero for points on the segment, so it is
		// clamped before the square root.
		if (diff < 0) {
			return 0;
		} else {
			return Math.sqrt(diff);
		}		
    }

}
