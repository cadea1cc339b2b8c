/*
 * Abstract axis-parallel rectangle of doubles whose storage is left to subclasses through the four
 * getters and setRect. Every derived value (edges, center, containment, intersection, union) is
 * computed from those getters on each call, and every change goes through setRect. Nothing is
 * cached, so a subclass only has to keep the four values consistent.
 */
package fentaro;

/**
 * Rectangle with double values. A rectangle with a negative width or height is empty.
 */
public abstract class Bounds2
{
	public abstract double getX();

	public abstract double getY();

	public abstract double getWidth();

	public abstract double getHeight();

	public abstract void setRect(double x, double y, double width, double height);

	public void setBounds(final double x, final double y, final double width, final double height)
	{
		setRect(x, y, width, height);
	}

	public void setFrom(final Bounds2 b)
	{
		setRect(b.getX(), b.getY(), b.getWidth(), b.getHeight());
	}

	public boolean isEmpty()
	{
		// A zero width or height also counts as empty, so a line or a point holds nothing.
		return getWidth() <= 0d || getHeight() <= 0d;
	}

	public double getMinX()
	{
		return getX();
	}

	public double getMinY()
	{
		return getY();
	}

	public double getMaxX()
	{
		return getX() + getWidth();
	}

	public double getMaxY()
	{
		return getY() + getHeight();
	}

	public double getRight()
	{
		return getMaxX();
	}

	public double getBottom()
	{
		return getMaxY();
	}

	public double getCenterX()
	{
		return getX() + getWidth() / 2d;
	}

	public double getCenterY()
	{
		return getY() + getHeight() / 2d;
	}

	// Inside or on the border.
	public boolean containsPoint(final double px, final double py)
	{
		// Only the point tests include the border; a point on the right edge, e.g. px equal to
		// getMaxX(), is contained.
		return px >= getX() && py >= getY() && px <= getMaxX() && py <= getMaxY();
	}

	public boolean containsRect(final Bounds2 b)
	{
		return b.getX() >= getX() && b.getY() >= getY() && b.getMaxX() <= getMaxX() && b.getMaxY() <= getMaxY();
	}

	// Interiors overlap; rectangles that only share a border do not intersect.
	public boolean intersects(final double x, final double y, final double w, final double h)
	{
		// Empty rectangles never intersect anything, not even one that contains them.
		if (isEmpty() || w <= 0d || h <= 0d)
		{
			return false;
		}
		// The comparisons are strict, so a rectangle at x 0 with width 10 and one starting at x 10
		// do not intersect.
		return x + w > getX() && y + h > getY() && x < getMaxX() && y < getMaxY();
	}

	public boolean intersects(final Bounds2 b)
	{
		return intersects(b.getX(), b.getY(), b.getWidth(), b.getHeight());
	}

	// Grows the rectangle so that it holds the point.
	public void add(final double px, final double py)
	{
		// With width 10 at x 0, adding px 15 gives x1 0 and x2 15, so the width becomes 15 while y
		// stays as it was.
		double x1 = Math.min(getX(), px);
		double y1 = Math.min(getY(), py);
		double x2 = Math.max(getMaxX(), px);
		double y2 = Math.max(getMaxY(), py);
		setRect(x1, y1, x2 - x1, y2 - y1);
	}

	public void extend(final double px, final double py)
	{
		add(px, py);
	}

	// The common part; its width or height is negative when there is none.
	public Bounds2 intersection(final Bounds2 b)
	{
		// The result is a new Rectangle3 filled by intersect, so this rectangle and b are left
		// unchanged.
		Rectangle3 r = new Rectangle3();
		intersect(this, b, r);
		return r;
	}

	// Whether the segment (x1,y1)-(x2,y2) meets the rectangle (border included).
	public boolean crossesSegment(final double x1, final double y1, final double x2, final double y2)
	{
		double minX = getX();
		double minY = getY();
		double maxX = getMaxX();
		double maxY = getMaxY();
		// An end point inside returns early; the clipping below then only has to handle segments
		// that start and end outside.
		if (containsPoint(x1, y1) || containsPoint(x2, y2))
		{
			return true;
		}
		// Liang-Barsky clipping of the segment against the rectangle.
		double t0 = 0d;
		double t1 = 1d;
		double dx = x2 - x1;
		double dy = y2 - y1;
		// The pairs p and q test the left, right, top and bottom edges in turn; q[i] < 0 means the
		// start point lies outside that edge.
		double[] p = { -dx, dx, -dy, dy };
		double[] q = { x1 - minX, maxX - x1, y1 - minY, maxY - y1 };
		for (int i = 0; i < 4; i++)
		{
			// A zero p means the segment runs parallel to that edge, so it misses when it starts
			// outside it.
			if (p[i] == 0d)
			{
				if (q[i] < 0d)
				{
					return false;
				}
			}
			else
			{
				// t is the parameter where the segment crosses the edge's line; with p < 0 the
				// crossing is an entry and can only raise t0, with p > 0 it is an exit and can
				// only lower t1.
				double t = q[i] / p[i];
				if (p[i] < 0d)
				{
					if (t > t1)
					{
						return false;
					}
					if (t > t0)
					{
						t0 = t;
					}
				}
				else
				{
					if (t < t0)
					{
						return false;
					}
					if (t < t1)
					{
						t1 = t;
					}
				}
			}
		}
		// The segment meets the rectangle only if some part [t0, t1] of it lies inside all four
		// edges at once.
		return t0 <= t1;
	}

	// dest = smallest rectangle holding a and b; dest may be a or b.
	public static void union(final Bounds2 a, final Bounds2 b, final Bounds2 dest)
	{
		// All four values are read before setRect, which is why dest may be one of the inputs.
		double x1 = Math.min(a.getMinX(), b.getMinX());
		double y1 = Math.min(a.getMinY(), b.getMinY());
		double x2 = Math.max(a.getMaxX(), b.getMaxX());
		double y2 = Math.max(a.getMaxY(), b.getMaxY());
		dest.setRect(x1, y1, x2 - x1, y2 - y1);
	}

	// dest = common part of a and b; dest may be a or b.
	public static void intersect(final Bounds2 a, final Bounds2 b, final Bounds2 dest)
	{
		double x1 = Math.max(a.getMinX(), b.getMinX());
		double y1 = Math.max(a.getMinY(), b.getMinY());
		double x2 = Math.min(a.getMaxX(), b.getMaxX());
		double y2 = Math.min(a.getMaxY(), b.getMaxY());
		// Disjoint inputs give a negative width or height here, for example x ranges 0..2 and 5..8
		// give width 2 - 5 = -3.
		dest.setRect(x1, y1, x2 - x1, y2 - y1);
	}

	public String toString()
	{
		return getClass().getName() + "[x=" + getX() + ",y=" + getY() + ",w=" + getWidth() + ",h=" + getHeight() + "]";
	}
}
