/*
 * Nine abstract operations carry all the state: size, indexed get, set and add, clear, and get and
 * set for the source and target. Every default method either forwards to one of them under another
 * name, or, like prepend, toVector and pointsReversed, is built only from them. An implementation
 * therefore supplies just the abstract methods. Indices run from 0 to size() - 1, and the source
 * and target are held apart from them.
 */
package fentaro;

/**
 * Layout of an edge: its bend points plus the source and target points.
 */
public interface BendList
{
	int size();

	Point getPoint(int index);

	void setPoint(int index, double x, double y);

	void addPoint(double x, double y);

	void clear();

	Point getSource();

	Point getTarget();

	void setSource(Point p);

	void setTarget(Point p);

	default Point pointAt(final int index)
	{
		return getPoint(index);
	}

	default Point get(final int index)
	{
		return getPoint(index);
	}

	default Point getBend(final int index)
	{
		return getPoint(index);
	}

	default void setBend(final int index, final double x, final double y)
	{
		setPoint(index, x, y);
	}

	default void set(final int index, final double x, final double y)
	{
		setPoint(index, x, y);
	}

	default void addBend(final double x, final double y)
	{
		addPoint(x, y);
	}

	default void add(final double x, final double y)
	{
		addPoint(x, y);
	}

	default void addPoint(final Point p)
	{
		addPoint(p.x, p.y);
	}

	default void append(final Point p)
	{
		addPoint(p.x, p.y);
	}

	default void appendPoint(final Point p)
	{
		addPoint(p.x, p.y);
	}

	// Puts p in front of the bends.
	default void prepend(final Point p)
	{
		// The shift uses only addPoint and setPoint. The list grows by a copy of the last point,
		// each point moves one slot right from the end down, and p goes into slot 0. For example,
		// [A, B] becomes [A, B, B], then [A, A, B], then [p, A, B].
		int n = size();
		// With no points there is nothing to shift, so p simply becomes the only point.
		if (n == 0)
		{
			addPoint(p.x, p.y);
			return;
		}
		Point last = getPoint(n - 1);
		addPoint(last.x, last.y);
		for (int i = n - 1; i > 0; i--)
		{
			Point q = getPoint(i - 1);
			setPoint(i, q.x, q.y);
		}
		setPoint(0, p.x, p.y);
	}

	default void prependPoint(final Point p)
	{
		prepend(p);
	}

	default int getBendCount()
	{
		return size();
	}

	default int pointCount()
	{
		return size();
	}

	default Point first()
	{
		return getPoint(0);
	}

	default Point firstPoint()
	{
		return getPoint(0);
	}

	default Point last()
	{
		// On an empty list the index is -1; what getPoint does then depends on the implementation.
		return getPoint(size() - 1);
	}

	default Point lastPoint()
	{
		return getPoint(size() - 1);
	}

	default void setLast(final Point p)
	{
		setPoint(size() - 1, p.x, p.y);
	}

	default void setFirst(final Point p)
	{
		setPoint(0, p.x, p.y);
	}

	default Point getSourcePoint()
	{
		return getSource();
	}

	default Point getTargetPoint()
	{
		return getTarget();
	}

	// Source and target points are kept relative to the node centers.
	default Point getSourcePortOffset()
	{
		return getSource();
	}

	default Point getTargetPortOffset()
	{
		return getTarget();
	}

	// The source and target port offsets as vectors from the node centers (LineLabelPlacer).
	default Vector2D getX()
	{
		// getX gives the source and getY the target, each wrapped in a new Vector2D; neither
		// returns a coordinate.
		return new Vector2D(getSource());
	}

	default Vector2D getY()
	{
		return new Vector2D(getTarget());
	}

	default Point sourcePoint()
	{
		return getSource();
	}

	default Point targetPoint()
	{
		return getTarget();
	}

	default void setSourcePoint(final Point p)
	{
		setSource(p);
	}

	default void setTargetPoint(final Point p)
	{
		setTarget(p);
	}

	// The bend points as an array.
	default Point[] toVector()
	{
		// The array is new on every call, so reordering it, as pointsReversed does, leaves the
		// list untouched.
		Point[] result = new Point[size()];
		for (int i = 0; i < result.length; i++)
		{
			result[i] = getPoint(i);
		}
		return result;
	}

	default Point[] getPoints()
	{
		return toVector();
	}

	default Point[] points()
	{
		return toVector();
	}

	// The bend points from the last to the first.
	default Point[] pointsReversed()
	{
		Point[] p = toVector();
		// The loop swaps from both ends toward the middle, so an odd length keeps its middle point
		// in place; a length of 3 swaps only slots 0 and 2.
		for (int i = 0, j = p.length - 1; i < j; i++, j--)
		{
			Point t = p[i];
			p[i] = p[j];
			p[j] = t;
		}
		return p;
	}

	default void clearPoints()
	{
		clear();
	}

	default void addPoints(final Point[] points)
	{
		// Points are appended in array order from their x and y; a null element stops the loop
		// with a NullPointerException, leaving the earlier points added.
		for (int i = 0; i < points.length; i++)
		{
			addPoint(points[i].x, points[i].y);
		}
	}

	default void appendAll(final Point[] points)
	{
		addPoints(points);
	}
}
