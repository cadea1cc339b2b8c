/*
 * Sorts PriorityEdge values with a two-level key: first whether the edge is horizontal, then its
 * priority. It is reached through the shared PRIORITY_ORDER constant.
 */
package fentaro;

import java.util.Comparator;

final class PriorityEdgeComparator implements Comparator {

	// Horizontal edges come first, then edges by ascending priority
	@Override
	public final int compare(final Object o1, final Object o2) {
		int result;
		final PriorityEdge edge1 = (PriorityEdge) o1;
		final PriorityEdge edge2 = (PriorityEdge) o2;
		if (edge1.isHorizontal() && !edge2.isHorizontal()) {
			return -1;
		}
		if (!edge1.isHorizontal() && edge2.isHorizontal()) {
			return 1;
		}
		final int priority0 = edge1.priority;
		final int priority1 = edge2.priority;
		// Explicit comparisons avoid the int overflow that subtracting the priorities could cause.
		// Equal priorities within the same group return 0.
		result = priority0 < priority1 ? -1 : priority0 > priority1 ? 1 : 0;
		return result;
	}
}
