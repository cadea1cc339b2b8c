/*
 * Models a rotatable rectangle by anchor, size and unit up vector, and gives label placement its
 * geometry: center, corners, axis-parallel bounds, containment, overlap and nearness tests. Every
 * test starts from corners, which derives the four corner points from the anchor and the up and
 * right vectors. Overlap uses a separating axis test over the edge normals of both polygons; the
 * nearness tests grow the rectangle or measure segment distances. Every mutator normalizes or
 * keeps the up vector and then calls sync, so the mirror fields match x, y, dirX and dirY.
 */
package fentaro;

/**
 * Oriented rectangle, e.g. the box of a label. (x, y) is the anchor, the lower left corner as seen
 * when the box stands upright; (dirX, dirY) is the unit up vector, (0, -1) for an upright box, and
 * the width runs along the right vector (-dirY, dirX). The other field names are copies kept in
 * step by every method of this class: anchorX/anchorY = x/y, and upX/upY, directionX/directionY
 * and dx/dy = dirX/dirY.
 */
public class LabelShape
{
	/**
	 * Writing x, y, dirX or dirY directly skips sync and normalization, and the mirror fields stay
	 * stale until the next method that calls sync.
	 */
	public double x;
	public double y;
	public double width;
	public double height;
	public double dirX;
	public double dirY;
	public double anchorX;
	public double anchorY;
	public double upX;
	public double upY;
	public double directionX;
	public double directionY;
	public double dx;
	public double dy;

	public LabelShape(final double x, final double y, final double width, final double height)
	{
		this(x, y, width, height, 0d, -1d);
	}

	public LabelShape(final double x, final double y, final double width, final double height, final double upX, final double upY)
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		setUp(upX, upY);
	}

	public LabelShape(final Point anchor, final Size size)
	{
		this(anchor.x, anchor.y, size.width, size.height);
	}

	public LabelShape(final Point anchor, final Size size, final Vector2D up)
	{
		this(anchor.x, anchor.y, size.width, size.height, up.dx, up.dy);
	}

	// The upright box of the rectangle.
	public LabelShape(final Bounds3 r)
	{
		// Example: the rectangle (10, 20, 40, 10) gives the anchor (10, 30), the corner at the
		// larger y.
		this(r.originX, r.originY + r.height, r.width, r.height);
	}

	public LabelShape(final LabelShape other)
	{
		this(other.x, other.y, other.width, other.height, other.dirX, other.dirY);
	}

	// Sets the up vector, normalized; a zero vector gives the upright (0, -1).
	private void setUp(final double ux, final double uy)
	{
		// Any nonzero length works: (3, 4) becomes (0.6, 0.8).
		double l = Math.sqrt(ux * ux + uy * uy);
		if (l == 0d)
		{
			dirX = 0d;
			dirY = -1d;
		}
		else
		{
			dirX = ux / l;
			dirY = uy / l;
		}
		sync();
	}

	private void sync()
	{
		anchorX = x;
		anchorY = y;
		upX = dirX;
		upY = dirY;
		directionX = dirX;
		directionY = dirY;
		dx = dirX;
		dy = dirY;
	}

	public final Point getAnchor()
	{
		return new Point(x, y);
	}

	public final Point getOrigin()
	{
		return getAnchor();
	}

	public final Point origin()
	{
		return getOrigin();
	}

	public final Point center()
	{
		return getCenter();
	}

	public final void setAnchor(final Point p)
	{
		x = p.x;
		y = p.y;
		sync();
	}

	public final Size getSize()
	{
		return new Size(width, height);
	}

	public final Size size()
	{
		return getSize();
	}

	public final Point getCenter()
	{
		// The center is the anchor plus half the width along the right vector plus half the height
		// along the up vector. An upright 40x10 box anchored at (30, 62) has its center at (50,
		// 57).
		return new Point(x - dirY * width / 2d + dirX * height / 2d, y + dirX * width / 2d + dirY * height / 2d);
	}

	// Moves the box so that its center is (cx, cy); size and orientation stay.
	public final void setCenter(final double cx, final double cy)
	{
		// Inverse of getCenter: a center of (50, 57) for an upright 40x10 box gives the anchor
		// (30, 62).
		x = cx + dirY * width / 2d - dirX * height / 2d;
		y = cy - dirX * width / 2d - dirY * height / 2d;
		sync();
	}

	public final void setCenter(final Point c)
	{
		setCenter(c.x, c.y);
	}

	/**
	 * Turns the box about its anchor so that the up vector is (sin a, -cos a); angle 0 is upright,
	 * angles grow clockwise on screen.
	 */
	public final void setAngle(final double angle)
	{
		// Example: angle π/2 gives up (1, 0), so the width runs along (0, 1). The anchor stays in
		// place and the center moves.
		setUp(Math.sin(angle), -Math.cos(angle));
	}

	public final void setOrientation(final double angle)
	{
		setAngle(angle);
	}

	public final void translate(final double tx, final double ty)
	{
		x += tx;
		y += ty;
		sync();
	}

	// Axis-parallel bounds of the four corners.
	public final Bounds3 getBounds()
	{
		Point[] c = corners(this);
		double minX = c[0].x;
		double minY = c[0].y;
		double maxX = c[0].x;
		double maxY = c[0].y;
		for (int i = 1; i < 4; i++)
		{
			minX = Math.min(minX, c[i].x);
			minY = Math.min(minY, c[i].y);
			maxX = Math.max(maxX, c[i].x);
			maxY = Math.max(maxY, c[i].y);
		}
		return new Bounds3(minX, minY, maxX - minX, maxY - minY);
	}

	public final Bounds3 bounds()
	{
		return getBounds();
	}

	public final Bounds3 getBoundsReference()
	{
		// Each of these returns a new Bounds3 on every call; changing it does not change the box.
		return getBounds();
	}

	public final Bounds3 getStyle()
	{
		return getBounds();
	}

	// Anchor, lower right, upper right, upper left.
	public static Point[] corners(final LabelShape s)
	{
		// Upright 40x10 box anchored at (30, 62): the corners are (30, 62), (70, 62), (70, 52) and
		// (30, 52), and the bounds are (30, 52, 40, 10).
		double rx = -s.dirY * s.width;
		double ry = s.dirX * s.width;
		double ux = s.dirX * s.height;
		double uy = s.dirY * s.height;
		return new Point[] { new Point(s.x, s.y), new Point(s.x + rx, s.y + ry), new Point(s.x + rx + ux, s.y + ry + uy),
				new Point(s.x + ux, s.y + uy) };
	}

	// Whether p lies in the box or less than eps outside it.
	public static boolean containsPoint(final LabelShape s, final Point p, final double eps)
	{
		double px = p.x - s.x;
		double py = p.y - s.y;
		// Projects p, taken relative to the anchor, onto the right and up vectors; the box spans
		// 0..width and 0..height on them.
		double alongWidth = -s.dirY * px + s.dirX * py;
		double alongHeight = s.dirX * px + s.dirY * py;
		// A negative eps shrinks the box, so points on its border count as outside.
		return alongWidth >= -eps && alongWidth <= s.width + eps && alongHeight >= -eps && alongHeight <= s.height + eps;
	}

	public static boolean contains(final LabelShape s, final Point p, final double eps)
	{
		return containsPoint(s, p, eps);
	}

	// Whether inner lies in outer (within eps).
	public static boolean containsShape(final LabelShape outer, final LabelShape inner, final double eps)
	{
		// The box is convex, so all four corners inside means the whole box is inside.
		Point[] c = corners(inner);
		for (int i = 0; i < 4; i++)
		{
			if (!containsPoint(outer, c[i], eps))
			{
				return false;
			}
		}
		return true;
	}

	// Whether the box lies in the rectangle (within eps).
	public static boolean containsWithin(final LabelShape s, final Bounds3 r, final double eps)
	{
		Point[] c = corners(s);
		for (int i = 0; i < 4; i++)
		{
			// Compares the box's corners with the rectangle's edges, widened by eps on each side.
			if (c[i].x < r.originX - eps || c[i].x > r.originX + r.width + eps || c[i].y < r.originY - eps
					|| c[i].y > r.originY + r.height + eps)
			{
				return false;
			}
		}
		return true;
	}

	private static Point[] rectCorners(final Bounds3 r, final double grow)
	{
		double x1 = r.originX - grow;
		double y1 = r.originY - grow;
		double x2 = r.originX + r.width + grow;
		double y2 = r.originY + r.height + grow;
		// The corners are in order around the rectangle, which the edge normals in separated
		// depend on.
		return new Point[] { new Point(x1, y1), new Point(x2, y1), new Point(x2, y2), new Point(x1, y2) };
	}

	/**
	 * Separating axis test of two convex polygons (a segment is a polygon of two points): they
	 * intersect unless some edge normal separates them by more than eps.
	 */
	private static boolean overlap(final Point[] a, final Point[] b, final double eps)
	{
		// Both polygons' edge normals must be tried; in 2D these are all the axes two convex
		// polygons need.
		return !separated(a, b, eps) && !separated(b, a, eps);
	}

	private static boolean separated(final Point[] axesOf, final Point[] other, final double eps)
	{
		int n = axesOf.length;
		for (int i = 0; i < n; i++)
		{
			Point p = axesOf[i];
			// The wrap to index 0 closes the polygon; for a two-point segment, the two edges give
			// the same axis twice.
			Point q = axesOf[(i + 1) % n];
			double nx = -(q.y - p.y);
			double ny = q.x - p.x;
			double l = Math.sqrt(nx * nx + ny * ny);
			// A zero-length edge has no normal and is skipped.
			if (l == 0d)
			{
				continue;
			}
			nx /= l;
			ny /= l;
			double min1 = Double.MAX_VALUE;
			double max1 = -Double.MAX_VALUE;
			for (int j = 0; j < n; j++)
			{
				double d = axesOf[j].x * nx + axesOf[j].y * ny;
				min1 = Math.min(min1, d);
				max1 = Math.max(max1, d);
			}
			double min2 = Double.MAX_VALUE;
			double max2 = -Double.MAX_VALUE;
			for (int j = 0; j < other.length; j++)
			{
				double d = other[j].x * nx + other[j].y * ny;
				min2 = Math.min(min2, d);
				max2 = Math.max(max2, d);
			}
			// The gap must exceed eps. A positive eps makes shapes that nearly touch count as
			// overlapping; a negative eps asks for an overlap deeper than -eps.
			if (min2 > max1 + eps || min1 > max2 + eps)
			{
				return true;
			}
		}
		return false;
	}

	public static boolean intersectsRect(final LabelShape s, final Bounds3 r, final double eps)
	{
		return overlap(corners(s), rectCorners(r, 0d), eps);
	}

	public static boolean intersectsBounds(final LabelShape s, final Bounds3 r, final double eps)
	{
		return intersectsRect(s, r, eps);
	}

	public static boolean intersectsSegment(final LabelShape s, final Line3 l, final double eps)
	{
		return overlap(corners(s), new Point[] { l.start, l.end }, eps);
	}

	public static boolean intersectsLine(final LabelShape s, final Line3 l, final double eps)
	{
		return intersectsSegment(s, l, eps);
	}

	// Whether the box comes closer than margin to the rectangle.
	public static boolean nearRect(final LabelShape s, final Bounds3 r, final double margin)
	{
		// The grown rectangle keeps square corners, so near a corner a box up to margin·√2 away
		// diagonally still counts as near.
		return overlap(corners(s), rectCorners(r, margin), 0d);
	}

	// Whether the box comes closer than margin to the segment.
	public static boolean nearSegment(final LabelShape s, final Line3 l, final double margin)
	{
		// A crossing has distance 0, which the endpoint distances below would not find, so it is
		// tested first.
		if (intersectsSegment(s, l, 0d))
		{
			return true;
		}
		Point[] c = corners(s);
		for (int i = 0; i < 4; i++)
		{
			if (segmentDistance(c[i], c[(i + 1) % 4], l.start, l.end) < margin)
			{
				return true;
			}
		}
		return false;
	}

	// Distance between two segments that do not cross.
	static double segmentDistance(final Point a, final Point b, final Point c, final Point d)
	{
		// For segments that do not cross, the nearest pair always involves an endpoint, so four
		// point-to-segment distances suffice.
		return Math.min(Math.min(pointSegment(a, c, d), pointSegment(b, c, d)), Math.min(pointSegment(c, a, b), pointSegment(d, a, b)));
	}

	static double pointSegment(final Point p, final Point a, final Point b)
	{
		double vx = b.x - a.x;
		double vy = b.y - a.y;
		double l2 = vx * vx + vy * vy;
		// t is the projection of p onto the line through a and b, clamped to the segment; a
		// zero-length segment gives the distance to a.
		double t = l2 == 0d ? 0d : ((p.x - a.x) * vx + (p.y - a.y) * vy) / l2;
		t = Math.max(0d, Math.min(1d, t));
		return Point.distance(p.x, p.y, a.x + t * vx, a.y + t * vy);
	}

	// Same anchor, size and up vector, each within eps.
	public static boolean similar(final LabelShape a, final LabelShape b, final double eps)
	{
		// Compares anchors, not centers, one coordinate at a time.
		return Math.abs(a.x - b.x) <= eps && Math.abs(a.y - b.y) <= eps && Math.abs(a.width - b.width) <= eps
				&& Math.abs(a.height - b.height) <= eps && Math.abs(a.dirX - b.dirX) <= eps && Math.abs(a.dirY - b.dirY) <= eps;
	}

	public String toString()
	{
		return "LabelShape[anchor=" + x + "," + y + ", size=" + width + "x" + height + ", up=" + dirX + "," + dirY + "]";
	}
}
