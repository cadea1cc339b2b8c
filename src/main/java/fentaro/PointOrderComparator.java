/*
 * Looks up the SweepEvent8 of each compared edge in the events store, then orders by sortKey and
 * breaks ties by index.
 */
package fentaro;

import java.util.Comparator;

/**
 * Orders backbone edges by their cost (the sortKey of their SweepEvent8), cheapest first; equal
 * costs by the index of their bus node.
 */
final class PointOrderComparator implements Comparator {
	final BusRouter3 owner;
	final PropertyStore events;

	PointOrderComparator(BusRouter3 owner, PropertyStore events) {
		this.owner = owner;
		this.events = events;
	}

	@Override
	public final int compare(Object o1, Object o2) {
		SweepEvent8 a = (SweepEvent8) events.get(o1);
		SweepEvent8 b = (SweepEvent8) events.get(o2);
		// Double.compare gives a consistent order even for NaN, which sorts after every number,
		// and for -0.0, which sorts before 0.0.
		int c = Double.compare(a.sortKey, b.sortKey);
		return c != 0 ? c : Integer.compare(a.index, b.index);
	}
}
