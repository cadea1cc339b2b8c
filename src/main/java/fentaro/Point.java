/*
 * Immutable value type for 2D geometry: every operation returns a new Point and never changes an
 * existing one. The static helpers all lead into the four-argument distance or into add. primary
 * and secondary are copies of x and y, assigned in the only constructor that sets fields, so they
 * always match. equals and hashCode work on the exact double values.
 */
package fentaro;

/**
 * Immutable point with double coordinates.
 */
public class Point implements Comparable<Point>
{
	public static final Point ORIGIN = new Point(0d, 0d);
	/**
	 * ZERO is the same instance as ORIGIN, so the two are also equal by reference.
	 */
	public static final Point ZERO = ORIGIN;

	public final double x;
	public final double y;
	// The coordinate along a layer (x) and across it (y), under the names the layered layout uses.
	public final double primary;
	public final double secondary;

	public Point()
	{
		this(0d, 0d);
	}

	public Point(final double x, final double y)
	{
		this.x = x;
		this.y = y;
		this.primary = x;
		this.secondary = y;
	}

	// This point moved by (dx, dy).
	public final Point translate(final double dx, final double dy)
	{
		return new Point(x + dx, y + dy);
	}

	// Orders by x, then by y.
	public final Point offset(final double dx, final double dy)
	{
		// Delegates to translate, so it returns a new point moved by (dx, dy).
		return translate(dx, dy);
	}

	/**
	 * Lexicographic order: x decides and y only breaks ties, e.g. (1, 5) sorts before (2, 0), and
	 * (1, 0) before (1, 5). A NaN coordinate falls through both tests of its step.
	 */
	public final int compareTo(final Point p)
	{
		return x < p.x ? -1 : x > p.x ? 1 : y < p.y ? -1 : y > p.y ? 1 : 0;
	}

	public final double getX()
	{
		return x;
	}

	public final double getY()
	{
		return y;
	}

	public final double distanceTo(final Point p)
	{
		return distance(x, y, p.x, p.y);
	}

	public final double distanceTo(final double px, final double py)
	{
		return distance(x, y, px, py);
	}

	public final double distance(final Point p)
	{
		return distance(x, y, p.x, p.y);
	}

	public final double distance(final double px, final double py)
	{
		return distance(x, y, px, py);
	}

	// Scalar product of the two points taken as vectors.
	public final double dot(final Point p)
	{
		return x * p.x + y * p.y;
	}

	public static double distance(final Point p1, final Point p2)
	{
		return distance(p1.x, p1.y, p2.x, p2.y);
	}

	public static double distance(final double x1, final double y1, final double x2, final double y2)
	{
		double dx = x2 - x1;
		double dy = y2 - y1;
		// Euclidean length of the difference, e.g. from (0, 0) to (3, 4) gives sqrt(9 + 16) = 5.
		return Math.sqrt(dx * dx + dy * dy);
	}

	public static Point add(final Point p1, final Point p2)
	{
		return new Point(p1.x + p2.x, p1.y + p2.y);
	}

	public static Point sum(final Point p1, final Point p2)
	{
		return add(p1, p2);
	}

	// The point p moved by the vector d.
	public static Point offset(final Point p, final Point d)
	{
		return add(p, d);
	}

	// p as seen from origin, i.e. p - origin.
	public static Point relativeTo(final Point p, final Point origin)
	{
		// e.g. p (5, 3) relative to origin (2, 1) is (3, 2).
		return new Point(p.x - origin.x, p.y - origin.y);
	}

	public static Point midpoint(final Point p1, final Point p2)
	{
		return new Point((p1.x + p2.x) / 2d, (p1.y + p2.y) / 2d);
	}

	// Mirrors p at the diagonal x = y (swaps the coordinates); two calls give p back.
	public static Point mirror(final Point p)
	{
		return new Point(p.y, p.x);
	}

	// The transposed point (x and y swapped), as used when a layout is run in the other direction.
	public static Point of(final Point p)
	{
		return mirror(p);
	}

	public String toString()
	{
		return "X: " + x + " Y: " + y;
	}

	public int hashCode()
	{
		// Mixes the bits of y, times 31, into those of x, then folds the upper 32 bits onto the
		// lower ones so that both halves of the long affect the int.
		long bits = Double.doubleToLongBits(x);
		bits ^= Double.doubleToLongBits(y) * 31;
		return (int) (bits ^ (bits >>> 32));
	}

	public boolean equals(final Object o)
	{
		if (o == this)
		{
			return true;
		}
		if (!(o instanceof Point))
		{
			return false;
		}
		Point p = (Point) o;
		// Coordinates are compared with ==, so equality is exact and has no tolerance.
		return p.x == x && p.y == y;
	}
}
