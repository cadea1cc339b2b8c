/*
 * Orders EdgeEvents by ascending sortKey; any other argument type fails the casts with
 * ClassCastException.
 */
package fentaro;

import java.util.Comparator;

final class EventComparator2 implements Comparator 
{
	final WrapLayout owner;
	
	EventComparator2(WrapLayout layout)
	{
		owner = layout;
	}

	@Override
	public final int compare(final Object o1, final Object o2) 
	{
		final EdgeEvent lhs = (EdgeEvent) o1;
		final EdgeEvent rhs = (EdgeEvent) o2;
		return Comparisons.compare((lhs.sortKey), (rhs.sortKey));
	}
}
