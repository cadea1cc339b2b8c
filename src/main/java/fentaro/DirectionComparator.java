package fentaro;

import java.util.Comparator;

/**
 * Compares Edge objects only, by the coordinate of each edge's target node. Both edges are read
 * through the first edge's graph.
 */
final class DirectionComparator implements Comparator {
	// When set, edges are ordered by the y coordinate of their targets, otherwise by x.
	private final boolean ascending;
	int sign;

	private int getSign() {
		return sign;
	}

	private void reverse() {
		sign = -1;
	}

	DirectionComparator(boolean ascending) {
		this.sign = 1;
		this.ascending = ascending;
	}

	@Override
	public final int compare(Object first, Object second) {
		Edge firstEdge = (Edge) first;
		Edge secondEdge = (Edge) second;
		LayoutGraph graph = (LayoutGraph) firstEdge.graph;
		// A sign of -1, set by reverse(), flips the result, so the same key gives descending
		// order.
		return this.sign * (this.ascending ? Comparisons.compare(graph.getY(firstEdge.target), graph.getY(secondEdge.target))
				: Comparisons.compare(graph.getX(firstEdge.target), graph.getX(secondEdge.target)));
	}
}
