/*
 * Stateless helpers: the number comparisons return -1, 0 or 1, and the sorts delegate to
 * Arrays.sort and Collections.sort. Every comparator factory returns a new ValueOrder over the
 * given reader; the factories differ only in whether ValueOrder reads ints or general values.
 */
package fentaro;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Comparison of numbers, stable sorting of arrays and lists, and comparators that order keys by
 * the value a property reader gives for them.
 */
public final class Comparisons
{
	/**
	 * The private constructor leaves only the static members in use.
	 */
	private Comparisons()
	{
	}

	public static int compare(final int a, final int b)
	{
		return a < b ? -1 : (a > b ? 1 : 0);
	}

	public static int compare(final long a, final long b)
	{
		return a < b ? -1 : (a > b ? 1 : 0);
	}

	// NaN counts as equal to everything.
	public static int compare(final double a, final double b)
	{
		return a < b ? -1 : (a > b ? 1 : 0);
	}

	/**
	 * compareInts, intblank and jdoubleblank only forward to compare.
	 */
	public static int compareInts(final int a, final int b)
	{
		return compare(a, b);
	}

	public static int intblank(final int a, final int b)
	{
		return compare(a, b);
	}

	public static int jdoubleblank(final double a, final double b)
	{
		return compare(a, b);
	}

	// Stable sort; a null comparator sorts by natural order.
	public static void sort(final Object[] a, final Comparator c)
	{
		Arrays.sort(a, c);
	}

	// Stable sort of a[from..to-1].
	public static void sort(final Object[] a, final int from, final int to, final Comparator c)
	{
		Arrays.sort(a, from, to, c);
	}

	/**
	 * Same as the ranged sort: from is inclusive, to is exclusive, and a bad range throws as
	 * Arrays.sort does.
	 */
	public static void sortRange(final Object[] a, final int from, final int to, final Comparator c)
	{
		Arrays.sort(a, from, to, c);
	}

	/**
	 * Collections.sort is stable as well, and a null comparator uses natural order.
	 */
	public static void sort(final List list, final Comparator c)
	{
		Collections.sort(list, c);
	}

	// Orders keys by the values the reader gives for them (see compareValues).
	public static Comparator byProperty(final PropertyReader reader)
	{
		return new ValueOrder(reader, false);
	}

	public static Comparator byValue(final PropertyReader reader)
	{
		return new ValueOrder(reader, false);
	}

	public static Comparator byMapValue(final PropertyReader reader)
	{
		return new ValueOrder(reader, false);
	}

	public static Comparator comparator(final PropertyReader reader)
	{
		return new ValueOrder(reader, false);
	}

	public static Comparator comparatorFor(final PropertyReader reader)
	{
		return new ValueOrder(reader, false);
	}

	public static Comparator keyOrder(final PropertyReader reader)
	{
		return new ValueOrder(reader, false);
	}

	public static Comparator sortedBy(final PropertyReader reader)
	{
		return new ValueOrder(reader, false);
	}

	// Orders keys by the int values the reader gives for them.
	public static Comparator byIntValue(final PropertyReader reader)
	{
		// With ints set, the reader's getInt values are compared, so no boxing and no Comparable
		// is needed.
		return new ValueOrder(reader, true);
	}

	public static Comparator byLayer(final PropertyReader reader)
	{
		return new ValueOrder(reader, true);
	}

	/**
	 * Numbers by value, other Comparables by compareTo; null comes before any value.
	 */
	public static int compareValues(final Object a, final Object b)
	{
		// The same reference, including two nulls, counts as equal.
		if (a == b)
		{
			return 0;
		}
		if (a == null)
		{
			return -1;
		}
		if (b == null)
		{
			return 1;
		}
		// Mixed number types compare as doubles, so Integer 2 comes before Double 2.5 and Integer
		// 3 equals Long 3.
		if (a instanceof Number && b instanceof Number)
		{
			return compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
		}
		// false sorts before true.
		if (a instanceof Boolean && b instanceof Boolean)
		{
			return compare(((Boolean) a).booleanValue() ? 1 : 0, ((Boolean) b).booleanValue() ? 1 : 0);
		}
		// Anything else must be Comparable to b's type; otherwise a ClassCastException is thrown.
		return ((Comparable) a).compareTo(b);
	}

	static final class ValueOrder implements Comparator
	{
		private final PropertyReader reader;
		private final boolean ints;

		ValueOrder(final PropertyReader reader, final boolean ints)
		{
			this.reader = reader;
			this.ints = ints;
		}

		public int compare(final Object o1, final Object o2)
		{
			// The flag fixed at construction picks int or object comparison for every call.
			if (ints)
			{
				return Comparisons.compare(reader.getInt(o1), reader.getInt(o2));
			}
			return compareValues(reader.getValue(o1), reader.getValue(o2));
		}
	}
}
