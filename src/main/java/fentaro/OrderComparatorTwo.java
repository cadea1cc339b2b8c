/*
 * Compares two nodes by where the owning SequenceContext's order places them, so an earlier
 * position sorts before a later one.
 */
package fentaro;

import java.util.Comparator;

final class OrderComparatorTwo implements Comparator {
	final SequenceContext owner;

	OrderComparatorTwo(final SequenceContext context) {
		this.owner = context;
	}

	@Override
	public final int compare(final Object o1, final Object o2) {
		final int posO1 = owner.order.positionOf(((Node2) o1));
		final int posO2 = owner.order.positionOf(((Node2) o2));
		return Comparisons.compare(posO1, posO2);
	}
}
