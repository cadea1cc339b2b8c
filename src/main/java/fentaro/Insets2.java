/*
 * Immutable four-sided double insets with value equality; fromValue and its aliases turn provider
 * values into Insets2, while copyOf does the same but always hands back a new instance.
 */
package fentaro;

/**
 * Insets (top, left, bottom, right) with double values, e.g. the padding of a group node.
 */
public class Insets2
{
	public final double top;
	public final double left;
	public final double bottom;
	public final double right;

	public Insets2(final double top, final double left, final double bottom, final double right)
	{
		this.top = top;
		this.left = left;
		this.bottom = bottom;
		this.right = right;
	}

	public Insets2(final Insets2 insets)
	{
		this(insets.top, insets.left, insets.bottom, insets.right);
	}

	/**
	 * Reads a provider value: an Insets2 as it is, a java.awt.Insets converted, a number as the
	 * same inset on all four sides; anything else (null included) gives null.
	 */
	public static Insets2 fromValue(final Object o)
	{
		if (o instanceof Insets2)
		{
			// Returned as it is, not copied; copyOf gives a distinct instance.
			return (Insets2) o;
		}
		if (o instanceof java.awt.Insets)
		{
			java.awt.Insets i = (java.awt.Insets) o;
			return new Insets2(i.top, i.left, i.bottom, i.right);
		}
		if (o instanceof Number)
		{
			// A number like 5 gives Insets2[top=5.0,left=5.0,bottom=5.0,right=5.0].
			double d = ((Number) o).doubleValue();
			return new Insets2(d, d, d, d);
		}
		return null;
	}

	public static Insets2 from(final Object o)
	{
		return fromValue(o);
	}

	public static Insets2 of(final Object o)
	{
		return fromValue(o);
	}

	public static Insets2 valueOf(final Object o)
	{
		return fromValue(o);
	}

	// A new instance with the values of the given one; null for values that are no insets.
	public static Insets2 copyOf(final Object o)
	{
		Insets2 i = fromValue(o);
		return i == null ? null : new Insets2(i);
	}

	public boolean equals(final Object o)
	{
		if (!(o instanceof Insets2))
		{
			return false;
		}
		Insets2 i = (Insets2) o;
		// Compares all four sides with ==; because of instanceof, a subclass instance with the
		// same four values also matches.
		return i.top == top && i.left == left && i.bottom == bottom && i.right == right;
	}

	public int hashCode()
	{
		// Weights the bit patterns of the sides with different multipliers so swapped sides, e.g.
		// top 1 left 2 against top 2 left 1, usually hash apart; the long is folded to an int by
		// xoring its two halves.
		long bits = Double.doubleToLongBits(top) + 31 * Double.doubleToLongBits(left)
				+ 37 * Double.doubleToLongBits(bottom) + 41 * Double.doubleToLongBits(right);
		return (int) (bits ^ (bits >>> 32));
	}

	public String toString()
	{
		return "Insets2[top=" + top + ",left=" + left + ",bottom=" + bottom + ",right=" + right + "]";
	}
}
