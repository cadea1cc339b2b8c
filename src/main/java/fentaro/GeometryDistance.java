package fentaro;

/**
 * Computes distances between label rectangles, polygonal label shapes and
 * points.
 */
final class GeometryDistance {
    /**
     * Tolerance handed to the LabelShape containment tests below; it decides how close to a border
     * a point or rectangle may be and still get a distance of 0.
     */
    private static final double EPSILON = 0.001;

    private GeometryDistance() { }

    /** True if the shape's direction is one of the four axis directions. */
    static boolean isAxisAligned(LabelShape shape) {
        // Only exact unit directions qualify; any other direction, such as (0, 2) or (0.6, 0.8),
        // takes the polygon path.
        return (shape.dx == 0 && shape.dy == -1) || (shape.dx == 0 && shape.dy == 1)
          || (shape.dx == -1 && shape.dy == 0) || (shape.dx == 1 && shape.dy == 0);
    }

    /** The axis-aligned rectangle equivalent to an axis-aligned LabelShape,
        or null if the shape is not axis-aligned. */
    static Bounds3 toBounds(LabelShape shape) {
        double x, y, h, w;

        // Each direction anchors the shape at a different corner of the result. E.g. dx 0, dy -1,
        // x 10, y 20, width 4, height 3 gives Bounds3(10, 17, 4, 3).
        if (shape.dx == 0 && shape.dy == -1) {
            x = shape.x;
            y = shape.y - shape.height;
            h = shape.height;
            w = shape.width;
        } else if (shape.dx == 0 && shape.dy == 1) {
            x = shape.x - shape.width;
            y = shape.y;
            h = shape.height;
            w = shape.width;
        } else if (shape.dx == 1 && shape.dy == 0) {
            x = shape.x;
            y = shape.y;
            h = shape.width;
            w = shape.height;
        } else if (shape.dx == -1 && shape.dy == 0) {
            x = shape.x - shape.height;
            y = shape.y - shape.width;
            h = shape.width;
            w = shape.height;
        } else {
            // Callers must test isAxisAligned first; both callers in this class do.
            return null;
        }

        return new Bounds3(x, y, w, h);
    }

    /** Minimum distance between an upright axis-aligned rectangle and a
        LabelShape, which is a rectangle or a parallelogram. Returns 0 when
        the two overlap; for axis-aligned shapes this delegates straight to
        rectDistance. */
    static double rectToSegmentDistance(Bounds3 rect, LabelShape shape) {
        if (isAxisAligned(shape)) {
            return rectDistance(rect, toBounds(shape));
        }

        //the rectangle lies within the shape
        if (LabelShape.containsWithin(shape, rect, EPSILON)) {
            // Without this check a rectangle wholly inside the shape crosses no side, and the loop
            // below would report the gap to the nearest side instead of 0.
            return 0;
        }

        Point[] corners = LabelShape.corners(shape);

        // A shape corner inside the rectangle means the two overlap, including a shape wholly
        // inside the rectangle that crosses none of its sides.
        if (rect.contains(corners[0])) {
            return 0;
        }

        // Corners: origin, p1 = origin moved by height in y, p2 = the opposite corner, p3 = origin
        // moved by width in x.
        Point origin = rect.origin();
        Point p1 = new Point(origin.x, origin.y + rect.height);
        Point p2 = new Point(p1.x + rect.width, p1.y);
        Point p3 = new Point(p2.x, origin.y);

        Line3[] rectEdges = {
            new Line3(origin, p1),
            new Line3(p3, p2),
            new Line3(origin, p3),
            new Line3(p1, p2)
        };

        double minDist = Double.MAX_VALUE;

        // Each shape side is tested against each rectangle side, 16 pairs. A crossing pins the
        // result at 0. Two segments that do not cross are closest at an endpoint of one of them,
        // so four endpoint tests give their gap.
        for (int i = 0; i < 4; i++) {
            // The index wraps from the last corner back to the first to close the outline.
            Line3 corner = new Line3(corners[i], corners[(i + 1) % 4]);

            for (int j = 0; j < 4; j++) {
                Line3 edge = rectEdges[j];

                if (Line3.intersection(corner, edge) != null) {
                    minDist = Math.min(minDist, 0);
                } else {
                    double dist1 = edgeToPointDistance(corner, edge.start);
                    double dist2 = edgeToPointDistance(corner, edge.end);
                    double dist3 = edgeToPointDistance(edge, corner.start);
                    double dist4 = edgeToPointDistance(edge, corner.end);

                    double tempMin = Math.min(dist1, dist2);
                    tempMin = Math.min(tempMin, dist3);
                    tempMin = Math.min(tempMin, dist4);

                    minDist = Math.min(minDist, tempMin);
                }
            }
        }

        return minDist;
    }

    /**
     * Computes the distance between two axis-aligned bounding boxes, ie the
     * shortest gap between them, or 0 if they intersect.
     */
    static double rectDistance(Bounds3 rect1, Bounds3 rect2) {
        if (Bounds3.intersects(rect1, rect2)) {
            return 0;
        }
        // The sign of each gap does not matter, since it is squared. E.g. x extents [0,2] and
        // [5,6] and y extents [0,1] and [4,8] give gaps 3 and 3 and a distance of sqrt(18) ≈ 4.24.
        // An overlapping axis contributes 0.
        double dx = axisGap(rect1, rect2, false);
        double dy = axisGap(rect1, rect2, true);
        return Math.sqrt(dx * dx + dy * dy);
    }

    /** Gap between the two rectangles on the x axis when dyAxis is set, else
        on the y axis. Returns 0 when their extents overlap. */
    private static double axisGap(Bounds3 rect1, Bounds3 rect2, boolean dyAxis) {
        double dim1Min = dyAxis ? rect1.originX : rect1.originY;
        double dim1Max = dyAxis ? rect1.originX + rect1.width : rect1.originY + rect1.height;
        double dim2Min = dyAxis ? rect2.originX : rect2.originY;
        double dim2Max = dyAxis ? rect2.originX + rect2.width : rect2.originY + rect2.height;

        return intervalGap(dim1Min, dim1Max, dim2Min, dim2Max);
    }

    /** 0 if the intervals overlap, else the distance between them, negative
        when the second interval lies before the first. */
    private static double intervalGap(
        double dim1Min, double dim1Max, double dim2Min, double dim2Max
    ) {
        // Touching intervals, where one max equals the other min, count as overlapping and give 0.
        if (dim2Max < dim1Min) {
            return dim2Max - dim1Min;
        } else if (dim1Max < dim2Min) {
            return dim2Min - dim1Max;
        } else {
            return 0;
        }
    }

    /** Minimum distance between two segments, 0 if they intersect. */
    private static double edgeDistance(Line3 edge1, Line3 edge2) {
        double dist;

        // The same endpoint rule as in rectToSegmentDistance applies: segments that do not cross
        // are closest at one of their four endpoints.
        if (Line3.intersection(edge1, edge2) != null) {
            dist = 0;
        } else {
            double dist1 = edgeToPointDistance(edge1, edge2.start);
            double dist2 = edgeToPointDistance(edge1, edge2.end);
            double dist3 = edgeToPointDistance(edge2, edge1.start);
            double dist4 = edgeToPointDistance(edge2, edge1.end);

            dist = Math.min(dist1, dist2);
            dist = Math.min(dist, dist3);
            dist = Math.min(dist, dist4);
        }
        return dist;
    }

    /** Minimum distance between the edges of an upright rectangle and a
        polygon, which is given as an array of points */
    private static double rectToPolygonDistance(Bounds3 rect, Point[] corners) {
        Point origin = rect.origin();
        Point p1 = new Point(origin.x, origin.y + rect.height);
        Point p2 = new Point(p1.x + rect.width, p1.y);
        Point p3 = new Point(p2.x, origin.y);

        Line3[] rectEdges = {
            new Line3(origin, p1),
            new Line3(p3, p2),
            new Line3(origin, p3),
            new Line3(p1, p2)
        };

        double minDist = Double.MAX_VALUE;

        // Works for any corner count; an empty array leaves the result at Double.MAX_VALUE. Only
        // edges are measured, so a rectangle wholly inside the polygon gets the distance to its
        // nearest side, not 0.
        for (int i = 0; i < corners.length; i++) {
            Line3 corner = new Line3(corners[i], corners[(i + 1) % corners.length]);

            for (int j = 0; j < 4; j++) {
                Line3 edge = rectEdges[j];

                if (Line3.intersection(corner, edge) != null) {
                    minDist = Math.min(minDist, 0);
                } else {
                    double dist1 = edgeToPointDistance(corner, edge.start);
                    double dist2 = edgeToPointDistance(corner, edge.end);
                    double dist3 = edgeToPointDistance(edge, corner.start);
                    double dist4 = edgeToPointDistance(edge, corner.end);

                    double tempMin = Math.min(dist1, dist2);
                    tempMin = Math.min(tempMin, dist3);
                    tempMin = Math.min(tempMin, dist4);

                    minDist = Math.min(minDist, tempMin);
                }
            }
        }

        return minDist;
    }

    /** Minimum distance between a LabelShape, ie a rectangle or a parallelogram,
        and a point */
    private static double shapeToPointDistance(LabelShape shape, Point point) {
        if (isAxisAligned(shape)) {
            Bounds3 rect = toBounds(shape);

            if (rect.contains(point)) {
                return 0;
            }

            Point origin = rect.origin();
            Point p1 = new Point(origin.x, origin.y + rect.height);
            Point p2 = new Point(p1.x + rect.width, p1.y);
            Point p3 = new Point(p2.x, origin.y);

            double dist1 = edgeToPointDistance(new Line3(origin, p1), point);
            double dist2 = edgeToPointDistance(new Line3(p3, p2), point);
            double dist3 = edgeToPointDistance(new Line3(origin, p3), point);
            double dist4 = edgeToPointDistance(new Line3(p1, p2), point);

            double dist = Double.MAX_VALUE;

            dist = Math.min(dist, dist1);
            dist = Math.min(dist, dist2);
            dist = Math.min(dist, dist3);
            dist = Math.min(dist, dist4);

            return dist;
        } else if (LabelShape.containsPoint(shape, point, EPSILON)) {
            return 0;
        } else {
            // A general shape is always treated as four-sided, so corners must return at least
            // four points.
            Point[] corners = LabelShape.corners(shape);

            double minDist = Double.MAX_VALUE;

            for (int i = 0; i < 4; i++) {
                Line3 corner = new Line3(corners[i], corners[(i + 1) % 4]);
                minDist = Math.min(minDist, edgeToPointDistance(corner, point));
            }

            return minDist;
        }
    }

    /**
     * Distance from an upright rectangle to a point: 0 when the rectangle contains it, else the
     * nearest of its four sides.
     */
    private static double rectToPointDistance(Bounds3 rect, Point point) {
        if (rect.contains(point)) {
            return 0;
        } else {
            Point origin = rect.origin();
            Point p1 = new Point(origin.x, origin.y + rect.height);
            Point p2 = new Point(p1.x + rect.width, p1.y);
            Point p3 = new Point(p2.x, origin.y);

            double dist1 = edgeToPointDistance(new Line3(origin, p1), point);
            double dist2 = edgeToPointDistance(new Line3(p3, p2), point);
            double dist3 = edgeToPointDistance(new Line3(origin, p3), point);
            double dist4 = edgeToPointDistance(new Line3(p1, p2), point);

            double dist = Double.MAX_VALUE;

            dist = Math.min(dist, dist1);
            dist = Math.min(dist, dist2);
            dist = Math.min(dist, dist3);
            dist = Math.min(dist, dist4);

            return dist;
        }
    }

    /** Distance from a point to a line segment. */
    static double edgeToPointDistance(Line3 edge, Point point) {
        double x1 = edge.start.x;
        double x2 = edge.end.x;
        double y1 = edge.start.y;
        double y2 = edge.end.y;
        double x = point.x;
        double y = point.y;

        double dx21 = x2 - x1;
        double dy21 = y2 - y1;
        double dx1 = x - x1;
        double dy1 = y - y1;
        // dot1 is the unnormalised projection of the point onto the segment. At or below 0 the
        // point lies behind start, and the distance is measured to start. A zero-length segment
        // also lands here, so the division below never gets a zero length.
        double dot1 = dx1 * dx21 + dy1 * dy21;

        if (dot1 <= 0) {
            dot1 = 0;
        } else {
            // From here dx1, dy1 run from the point to end. If dot2 is at or below 0, the point
            // lies past end and the distance is measured to end.
            dx1 = dx21 - dx1;
            dy1 = dy21 - dy1;
            double dot2 = dx1 * dx21 + dy1 * dy21;

            if (dot2 <= 0) {
                dot1 = 0;
            } else {
                // This is the squared projection length. Subtracting it from the squared distance
                // to end leaves the squared perpendicular distance. E.g. segment (0,0)-(4,0) and
                // point (1,3): dot2 12, 144/16 = 9, 18 - 9 = 9, result 3.
                dot1 = (dot2 * dot2) / (dx21 * dx21 + dy21 * dy21);
            }
        }

        double dist = dx1 * dx1 + dy1 * dy1 - dot1;

        // Rounding can push the difference just below 0 for points on the line; the clamp keeps
        // sqrt from returning NaN.
        if (dist < 0) {
            return 0;
        } else {
            return Math.sqrt(dist);
        }
    }
}
