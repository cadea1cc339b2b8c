/*
 * Comparator for sorting sweep events; the start/end tie-break applies only when both events are
 * SweepEvent2.
 */
package fentaro;

import java.util.Comparator;

/**
 * Orders the events of a sweep (SweepEvent) by their coordinate x, ascending for order 0 and
 * descending otherwise. At the same x a node start comes before a node end, so touching nodes
 * share a block; other ties keep their order (the sort is stable).
 */
final class EventComparator3 implements Comparator
{
	final byte order;

	EventComparator3(final byte order)
	{
		this.order = order;
	}

	@Override
	public final int compare(final Object o1, final Object o2)
	{
		final SweepEvent lhs = (SweepEvent) o1;
		final SweepEvent rhs = (SweepEvent) o2;
		int r = Comparisons.compare(lhs.x, rhs.x);
		if (r == 0 && lhs instanceof SweepEvent2 && rhs instanceof SweepEvent2)
		{
			final boolean ls = ((SweepEvent2) lhs).start, rs = ((SweepEvent2) rhs).start;
			if (ls != rs)
			{
				r = ls ? -1 : 1;
			}
		}
		// The negation also flips the tie-break, so in descending order a node end comes before a
		// node start at the same x.
		return order == 0 ? r : -r;
	}
}
