/*
 * Orders nodes by their position in the order held by the shared SequenceContext, so lower
 * positions sort first.
 */
package fentaro;

import java.util.Comparator;

final class OrderComparatorOne implements Comparator {
	final SequenceContext owner;

	OrderComparatorOne(final SequenceContext context) {
		this.owner = context;
	}

	@Override
	public final int compare(final Object o1, final Object o2) {
		final int posO1 = owner.order.positionOf(((Node2) o1));
		final int posO2 = owner.order.positionOf(((Node2) o2));
		return Comparisons.compare(posO1, posO2);
	}
}
