package fentaro;

import java.util.Comparator;

/**
 * Compares the indices of edges with respect to a given edge order.
 */
public final class EdgeIndexComparator implements Comparator {

	public EdgeList order;

	private void setOrder(EdgeList order) {
		this.order = order;
	}

	@Override
	public final int compare(Object o1, Object o2) {
		Edge e1 = (Edge) o1;
		Edge e2 = (Edge) o2;
		// indexOf is linear, so each comparison costs time proportional to the length of order.
		return Comparisons.compareInts(order.indexOf(e1), order.indexOf(e2));
	}
}
