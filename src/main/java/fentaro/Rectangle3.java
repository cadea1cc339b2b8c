/*
 * Mutable axis-aligned rectangle stored as origin plus size, with right and bottom derived as x +
 * width and y + height. Setters, copying, containment and value equality all read the four public
 * fields directly.
 */
package fentaro;

/**
 * Mutable rectangle with public double fields.
 */
public class Rectangle3 extends Bounds2 implements Bounds4, Cloneable
{
	public double x;
	public double y;
	public double width;
	public double height;

	public Rectangle3()
	{
		this(0d, 0d, 0d, 0d);
	}

	public Rectangle3(final double x, final double y, final double width, final double height)
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public double getX()
	{
		return x;
	}

	public double getY()
	{
		return y;
	}

	public double getWidth()
	{
		return width;
	}

	public double getHeight()
	{
		return height;
	}

	public double right()
	{
		return x + width;
	}

	public double bottom()
	{
		return y + height;
	}

	public void setRect(final double x, final double y, final double width, final double height)
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public void set(final double x, final double y, final double width, final double height)
	{
		setRect(x, y, width, height);
	}

	public void setLocation(final double x, final double y)
	{
		this.x = x;
		this.y = y;
	}

	public void setSize(final double width, final double height)
	{
		this.width = width;
		this.height = height;
	}

	/**
	 * Cloning goes through createCopy, so a clone is a new Rectangle3 with the same four values
	 * and no shared state.
	 */
	public Object clone()
	{
		return createCopy();
	}

	public Rectangle3 createCopy()
	{
		return new Rectangle3(x, y, width, height);
	}

	public boolean contains(final double px, final double py)
	{
		return containsPoint(px, py);
	}

	/**
	 * Edges count as inside: for this (0, 0, 10, 10), the rectangle (2, 2, 8, 8) is contained
	 * because 2 + 8 <= 10.
	 */
	public boolean contains(final double rx, final double ry, final double rw, final double rh)
	{
		return rx >= x && ry >= y && rx + rw <= x + width && ry + rh <= y + height;
	}

	public Bounds2 intersection(final Rectangle3 r)
	{
		return super.intersection(r);
	}

	public static boolean intersects(final Bounds2 a, final Bounds2 b)
	{
		return a.intersects(b);
	}

	/**
	 * Equality compares the four doubles with ==, so only another Rectangle3 with exactly equal
	 * origin and size matches.
	 */
	public boolean equals(final Object o)
	{
		if (!(o instanceof Rectangle3))
		{
			return false;
		}
		Rectangle3 r = (Rectangle3) o;
		return r.x == x && r.y == y && r.width == width && r.height == height;
	}

	public int hashCode()
	{
		// The hash mixes the bit patterns of the four fields with distinct multipliers and folds
		// the 64-bit sum into 32 bits.
		long bits = Double.doubleToLongBits(x);
		bits += Double.doubleToLongBits(y) * 37;
		bits += Double.doubleToLongBits(width) * 43;
		bits += Double.doubleToLongBits(height) * 47;
		return (int) (bits ^ (bits >>> 32));
	}
}
