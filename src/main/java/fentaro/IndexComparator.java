/*
 * Orders nodes by the value the int array holds at each node's getIndex position, so nodes are
 * ranked by a precomputed table.
 */
package fentaro;

import java.util.Comparator;

final class IndexComparator implements Comparator {
	final int[] indexes;
	final SequenceContext owner;

	IndexComparator(final SequenceContext context, final int[] indexes) {
		this.owner = context;
		this.indexes = indexes;
	}

	@Override
	public final int compare(final Object o1, final Object o2) {
		final int indexO1 = indexes[((Node2) o1).getIndex()];
		final int indexO2 = indexes[((Node2) o2).getIndex()];
		return Comparisons.compare(indexO1, indexO2);
	}
}
