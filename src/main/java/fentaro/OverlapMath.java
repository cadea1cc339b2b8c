/*
 * Measures how much two label shapes overlap, as a ratio up to 1, and scores how well a segment
 * passes through a shape. Shapes facing one of the four axis directions are turned into Bounds3
 * rectangles and handled with rectangle arithmetic. Rotated shapes go through polygon clipping
 * instead: edge crossings and contained corners are collected, ordered by angle with
 * AngleComparator3 and measured by the shoelace area. Segment scores weigh the clipped length
 * against the diagonal by 1 and closeness to the centre by 3.
 */
package fentaro;

import java.util.Arrays;

final class OverlapMath {
    /**
     * Tolerance passed to the shape containment and intersection tests on the rotated path.
     */
    private static final double EPSILON = 0.001;
    private static final int SIDES = 3;
    private static final int STEPS = 1;

    private OverlapMath() { }

    /**
     * Shifts the origin by width and height according to which axis direction the shape faces.
     * Directions are compared exactly, so a slightly rotated direction such as (0.9999, 0) yields
     * null.
     */
    static Bounds3 toAxisRect(LabelShape shape) {
        double orgX, orgY, sizeX, sizeY;
        if (shape.dirX == 0.0 && shape.dirY == -1.0) {
            orgX = shape.x;
            orgY = shape.y - shape.height;
            sizeX = shape.height;
            sizeY = shape.width;
        } else if (shape.dirX == 0.0 && shape.dirY == 1.0) {
            orgX = shape.x - shape.width;
            orgY = shape.y;
            sizeX = shape.height;
            sizeY = shape.width;
        } else if (shape.dirX == 1.0 && shape.dirY == 0.0) {
            orgX = shape.x;
            orgY = shape.y;
            sizeX = shape.width;
            sizeY = shape.height;
        } else if (shape.dirX == -1.0 && shape.dirY == 0.0) {
            orgX = shape.x - shape.width;
            orgY = shape.y - shape.height;
            sizeX = shape.width;
            sizeY = shape.height;
        } else {
            return null;
        }
        return new Bounds3(orgX, orgY, sizeY, sizeX);
    }

    /**
     * Accepts exactly the four directions that toAxisRect handles, so toAxisRect never returns
     * null for a shape that passes here.
     */
    static boolean isAxisAligned(LabelShape shape) {
        if ((shape.dirX != 0.0) || (shape.dirY != -1.0)) {
            if ((shape.dirX != 0.0) || (shape.dirY != 1.0)) {
                if ((shape.dirX != -1.0) || (shape.dirY != 0.0)) {
                    if ((shape.dirX != 1.0) || (shape.dirY != 0.0)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Returns 1.0 when one shape contains or equals the other, otherwise the overlap area divided
     * by the area of the smaller shape, since the larger quotient wins. For 10x10 and 4x20
     * overlapping in 4x10, the quotients are 0.4 and 0.5, so the result is 0.5.
     */
    static double overlapRatio(LabelShape shape1, LabelShape shape2) {
        if (isAxisAligned(shape1) && isAxisAligned(shape2)) {
            Bounds3 rect1 = toAxisRect(shape1);
            Bounds3 rect2 = toAxisRect(shape2);
            if (rect1.containsBounds(rect2) || rect2.containsBounds(rect1) || rect2.equals(rect1)) {
                return 1.0;
            }
            return rectOverlapRatio(rect1, rect2);
        }
        if (LabelShape.containsShape(shape1, shape2, EPSILON)
                || LabelShape.containsShape(shape2, shape1, EPSILON)
                || shape2.equals(shape1)) {
            return 1.0;
        }
        // With no crossing points and no contained corners the shapes are disjoint, and the method
        // returns 0.0.
        Point[] polygon = intersectPolygons(shape1, shape2);
        if (polygon != null) {
            // shoelace formula for the area of the intersection polygon
            double sum = 0.0;
            for (int i = 0; i < polygon.length; ++i) {
                int next = (i + 1) % polygon.length;
                sum += (polygon[i].x + polygon[next].x) * (polygon[next].y - polygon[i].y);
            }
            // The absolute value makes the area independent of whether the sorted vertices run
            // clockwise or counter-clockwise. A duplicate point, such as a corner found both as a
            // crossing and as a contained corner, sorts next to its twin and adds zero to the sum.
            double area = Math.abs(sum * 0.5);
            return Math.max(area / (shape1.width * shape1.height), area / (shape2.width * shape2.height));
        }
        return 0.0;
    }

    /**
     * Wraps the rectangle as a LabelShape so that overlapRatio picks the right path.
     */
    private static double overlapRatioRect(LabelShape shape, Bounds3 rect) {
        LabelShape rectShape = new LabelShape(rect);
        return overlapRatio(shape, rectShape);
    }

    /**
     * Same containment shortcut as overlapRatio. The intersection area is divided by each
     * rectangle's area and the larger quotient is kept.
     */
    private static double rectOverlapRatio(Bounds3 rect1, Bounds3 rect2) {
        if (rect1.containsBounds(rect2) || rect2.containsBounds(rect1) || rect2.equals(rect1)) {
            return 1.0;
        }
        if (Bounds3.intersects(rect1, rect2)) {
            Bounds3 intersection = intersectRects(rect1, rect2);
            double area = intersection.width * intersection.height;
            double overlap1 = area / (rect1.width * rect1.height);
            double overlap2 = area / (rect2.width * rect2.height);
            return Math.max(overlap1, overlap2);
        }
        return 0.0;
    }

    /**
     * Expects intersecting rectangles: it takes the larger near edges and the smaller far edges.
     * (0,0,10,10) and (5,2,10,4) give x 5..10 and y 2..6, a 5x4 rectangle.
     */
    private static Bounds3 intersectRects(Bounds3 rect1, Bounds3 rect2) {
        double x0 = Math.max(rect1.originX, rect2.originX);
        double y0 = Math.max(rect1.originY, rect2.originY);
        double x1 = Math.min(rect1.originX + rect1.width, rect2.originX + rect2.width);
        double y1 = Math.min(rect1.originY + rect1.height, rect2.originY + rect2.height);
        return new Bounds3(x0, y0, x1 - x0, y1 - y0);
    }

    /**
     * The intersection of two convex quadrilaterals is convex, so its vertices are all edge
     * crossings plus the corners of each shape lying inside the other. Sorting by angle around
     * their centroid puts them in boundary order.
     */
    private static Point[] intersectPolygons(LabelShape shape1, LabelShape shape2) {
        Point[] corners1 = LabelShape.corners(shape1);
        Point[] corners2 = LabelShape.corners(shape2);
        LinkedNodeList hits = new LinkedNodeList();
        for (int i = 0; i < 4; ++i) {
            Line3 edge1 = new Line3(corners1[i], corners1[(i+1) % 4]);
            for (int j = 0; j < 4; ++j) {
                Line3 edge2 = new Line3(corners2[j], corners2[(j+1) % 4]);
                Point hit = Line3.intersection(edge1, edge2);
                if (hit != null) {
                    hits.add(hit);
                }
            }
        }
        for (int i = 0; i < 4; ++i) {
            if (LabelShape.containsPoint(shape1, corners2[i], EPSILON)) {
                hits.add(corners2[i]);
            }
            if (LabelShape.containsPoint(shape2, corners1[i], EPSILON)) {
                hits.add(corners1[i]);
            }
        }
        Point[] results;
        if (hits.isEmpty()) {
            results = null;
        } else {
            results = new Point[hits.size()];
            int idx = 0;
            for (ListCursor it = hits.cursor(); it.hasCurrent(); it.advance()) {
                results[idx++] = (Point) it.current();
            }
            // The comparator is built from the hit points themselves, so the centroid lies inside
            // the convex intersection and the angles follow the boundary.
            Arrays.sort(results, new AngleComparator3(results));
        }
        return results;
    }

    /**
     * Scores 0 when the segment misses the shape. Otherwise it averages, with weights 1 and 3, the
     * length inside the shape as a fraction of the diagonal and 1 minus that piece's distance from
     * the centre over the half-diagonal. A segment along the full diagonal scores (1 + 3) / 4 = 1,
     * and one touching only a corner scores about 0.
     */
    private static double segmentOverlapRatio(LabelShape shape, Line3 seg) {
        double maxDist;
        Point[] pts;
        Line3 visCut;
        double fracLen;
        Bounds3 rect;
        if (isAxisAligned(shape)) {
            rect = toAxisRect(shape);
            if (!seg.intersectsRect(rect)) {
                return 0.0;
            }
            Point center = new Point(rect.originX + rect.width * 0.5,
                    rect.originY + rect.height * 0.5);
            Vector2D centerDist = new Line3(center, rect.origin()).getReversedLine();
            maxDist = centerDist.length();
            double diag = Math.sqrt(rect.width * rect.width + rect.height * rect.height);
            pts = clipRectToSegment(rect, seg);
            // No boundary hits means the segment lies wholly inside. One hit means one endpoint is
            // inside, and the piece runs from that endpoint to the hit. Otherwise only the first
            // two collected points are used.
            if (pts == null) {
                visCut = seg;
            } else if (pts.length == 1) {
                Point ept = rect.contains(seg.start) ? seg.start : seg.end;
                visCut = new Line3(ept, pts[0]);
            } else {
                visCut = new Line3(pts[0], pts[1]);
            }
            fracLen = visCut.getReversedLine().length();
            fracLen /= diag;
            double dist = GeometryDistance.edgeToPointDistance(visCut, center);
            double centerScore = 1.0 - dist / maxDist;
            return (1.0 * fracLen + 3.0 * centerScore) / 4.0;
        }
        // The rotated path repeats the same score using the shape's corners and tolerance-based
        // tests.
        if (!LabelShape.intersectsSegment(shape, seg, EPSILON)) {
            return 0.0;
        }
        Point center = shape.getCenter();
        Vector2D centerDist = new Line3(center, shape.getOrigin()).getReversedLine();
        maxDist = centerDist.length();
        double diag = Math.sqrt(shape.width * shape.width + shape.height * shape.height);
        pts = clipPolygonToSegment(shape, seg);
        if (pts == null) {
            visCut = seg;
        } else if (pts.length == 1) {
            Point ept = LabelShape.containsPoint(shape, seg.start, EPSILON) ? seg.start : seg.end;
            visCut = new Line3(ept, pts[0]);
        } else {
            visCut = new Line3(pts[0], pts[1]);
        }
        fracLen = visCut.getReversedLine().length();
        fracLen /= diag;
        double dist = GeometryDistance.edgeToPointDistance(visCut, center);
        double centerScore = 1.0 - dist / maxDist;
        return (1.0 * fracLen + 3.0 * centerScore) / 4.0;
    }

    /**
     * Collects each edge's crossing with the segment, or that edge's start corner when the segment
     * merely passes near it; returns null when nothing is found.
     */
    private static Point[] clipPolygonToSegment(LabelShape shape, Line3 seg) {
        Point[] corners = LabelShape.corners(shape);
        LinkedNodeList hits = new LinkedNodeList();
        for (int i = 0; i < 4; ++i) {
            Line3 edge = new Line3(corners[i], corners[(i+1) % 4]);
            Point hit = Line3.intersection(edge, seg);
            if (hit != null) {
                hits.add(hit);
            } else if (seg.nearPoint(corners[i])) {
                hits.add(corners[i]);
            }
        }
        if (hits.isEmpty()) {
            return null;
        }
        Point[] results = new Point[hits.size()];
        int idx = 0;
        for (ListCursor it = hits.cursor(); it.hasCurrent(); it.advance()) {
            results[idx++] = (Point) it.current();
        }
        return results;
    }

    /**
     * Same score as the axis-aligned branch of segmentOverlapRatio, taken directly on a Bounds3.
     */
    private static double rectSegmentOverlapRatio(Bounds3 rect, Line3 seg) {
        if (!seg.intersectsRect(rect)) {
            return 0.0;
        }
        Point center = new Point(rect.originX + rect.width * 0.5,
                rect.originY + rect.height * 0.5);
        Vector2D centerDist = new Line3(center, rect.origin()).getReversedLine();
        double maxDist = centerDist.length();
        double diag = Math.sqrt(rect.width * rect.width + rect.height * rect.height);
        Point[] clipPts = clipRectToSegment(rect, seg);
        Line3 visCut;
        if (clipPts == null) {
            visCut = seg;
        } else if (clipPts.length == 1) {
            Point ept = rect.contains(seg.start) ? seg.start : seg.end;
            visCut = new Line3(ept, clipPts[0]);
        } else {
            visCut = new Line3(clipPts[0], clipPts[1]);
        }
        double fracLen = visCut.getReversedLine().length();
        fracLen /= diag;
        double dist = GeometryDistance.edgeToPointDistance(visCut, center);
        double centerScore = 1.0 - dist / maxDist;
        return (1.0 * fracLen + 3.0 * centerScore) / 4.0;
    }

    /**
     * c00 is the origin, c01 lies height away from it, c10 lies width away, and c11 is the
     * opposite corner. Edge crossings are collected first, then any corner near the segment, so
     * the array can hold more than two points, and callers read only the first two.
     */
    private static Point[] clipRectToSegment(Bounds3 rect, Line3 seg) {
        Point c00 = rect.origin();
        Point c01 = new Point(c00.x, c00.y + rect.height);
        Point c11 = new Point(c01.x + rect.width, c01.y);
        Point c10 = new Point(c11.x, c00.y);
        LinkedNodeList hits = new LinkedNodeList();
        Point hit;
        hit = Line3.intersection(new Line3(c00, c01), seg);
        if (hit != null) {
            hits.add(hit);
        }
        hit = Line3.intersection(new Line3(c10, c11), seg);
        if (hit != null) {
            hits.add(hit);
        }
        hit = Line3.intersection(new Line3(c00, c10), seg);
        if (hit != null) {
            hits.add(hit);
        }
        hit = Line3.intersection(new Line3(c01, c11), seg);
        if (hit != null) {
            hits.add(hit);
        }
        if (seg.nearPoint(c00)) hits.add(c00);
        if (seg.nearPoint(c10)) hits.add(c10);
        if (seg.nearPoint(c01)) hits.add(c01);
        if (seg.nearPoint(c11)) hits.add(c11);
        if (hits.isEmpty()) {
            return null;
        }
        Point[] pts = new Point[hits.size()];
        int i = 0;
        for (ListCursor it = hits.cursor(); it.hasCurrent(); it.advance()) {
            pts[i++] = (Point) it.current();
        }
        return pts;
    }
}
