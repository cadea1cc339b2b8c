/*
 * Static utility whose methods all forward to Comparisons unchanged, giving callers several names
 * for the same number comparison and sort.
 */
package fentaro;

import java.util.Comparator;
import java.util.List;

/**
 * Stable sorting of arrays and lists and comparison of numbers; see Comparisons.
 */
public final class ArraySorter
{
	private ArraySorter()
	{
	}

	public static int compare(final double a, final double b)
	{
		// compareDoubles below makes exactly the same call as this method.
		return Comparisons.compare(a, b);
	}

	public static int compareInts(final int a, final int b)
	{
		return Comparisons.compare(a, b);
	}

	public static int compareFloats(final float a, final float b)
	{
		return Comparisons.compare(a, b);
	}

	public static int compareDoubles(final double a, final double b)
	{
		return Comparisons.compare(a, b);
	}

	public static void sort(final Object[] a, final Comparator c)
	{
		Comparisons.sort(a, c);
	}

	public static void sort(final List list, final Comparator c)
	{
		Comparisons.sort(list, c);
	}

	// Sorts a[from..to-1].
	public static void sortRange(final Object[] a, final int from, final int to, final Comparator c)
	{
		// The range is half-open: from is sorted and to is not. For example, from 2 and to 5 sorts
		// the cells at 2, 3 and 4.
		Comparisons.sort(a, from, to, c);
	}
}
