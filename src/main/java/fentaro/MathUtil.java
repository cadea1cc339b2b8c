/*
 * Static forwarders with no instances: int and double comparisons and ranged sorting with a
 * comparator all go to Comparisons.
 */
package fentaro;

import java.util.Comparator;

/**
 * Comparison of numbers and range sorting; see Comparisons.
 */
public final class MathUtil
{
	private MathUtil()
	{
	}

	public static int compareInts(final int a, final int b)
	{
		return Comparisons.compare(a, b);
	}

	public static int compareDoubles(final double a, final double b)
	{
		return Comparisons.compare(a, b);
	}

	// Sorts a[from..to-1].
	public static void sort(final Object[] a, final int from, final int to, final Comparator c)
	{
		Comparisons.sort(a, from, to, c);
	}
}
