/*
 * Holds a width and height; equals, hashCode and compareTo all use both values, and getBounds
 * turns the size into a box at the origin.
 */
package fentaro;

/**
 * Immutable size (width and height) with double values.
 */
public class Size implements Comparable
{
	public static final Size ZERO = new Size(0d, 0d);

	public final double width;
	public final double height;

	public Size(final double width, final double height)
	{
		this.width = width;
		this.height = height;
	}

	public double getWidth()
	{
		return width;
	}

	public double getHeight()
	{
		return height;
	}

	// The bounds of this size placed at the origin.
	public Bounds3 getBounds()
	{
		return new Bounds3(0d, 0d, width, height);
	}

	public String toString()
	{
		return "W: " + width + " H: " + height;
	}

	public int hashCode()
	{
		// Mixes the two bit patterns, with height's multiplied by 31, then folds the 64 bits into
		// 32.
		long bits = Double.doubleToLongBits(width);
		bits ^= Double.doubleToLongBits(height) * 31;
		return (int) (bits ^ (bits >>> 32));
	}

	public boolean equals(final Object o)
	{
		if (o == this)
		{
			return true;
		}
		if (!(o instanceof Size))
		{
			return false;
		}
		Size s = (Size) o;
		// Values are compared with ==, so a size holding NaN equals only the same object, through
		// the identity check above.
		return s.width == width && s.height == height;
	}

	// Orders by width, then by height.
	public int compareTo(final Object o)
	{
		Size other = (Size) o;
		// Example: (2, 5) against (2, 3): the widths tie, and 5 > 3 gives 1.
		return (width < other.width) ? -1
				: (width > other.width) ? 1
				: (height < other.height) ? -1
				: (height > other.height) ? 1 : 0;
	}
}
