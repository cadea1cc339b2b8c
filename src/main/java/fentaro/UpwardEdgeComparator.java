package fentaro;

import java.util.Comparator;

/**
 * Compares edges according to the ordering induced by the edges position
 * with respect to an ordering of the incident nodes.
 */

public final class UpwardEdgeComparator implements Comparator {

	public int[] positions;
	public Node2 node;

	private void setPositions(int[] p) {
		positions = p;
	}

	private void setNode(Node2 n) {
		node = n;
	}

	@Override
	public final int compare(Object o1, Object o2) {
		Edge e1 = (Edge) o1;
		Edge e2 = (Edge) o2;
		int mine = positions[node.index()];
		int it = positions[e1.opposite(node).index()];
		int other = positions[e2.opposite(node).index()];
		// If both other ends lie on the same side of node, the edges sort by descending position;
		// otherwise they sort ascending. Example: node at 5 with ends at 7 and 9 gives 9 first;
		// ends at 3 and 7 give 3 first.
		if ((it > mine && other > mine) || (it < mine && other < mine)) {
			if (it > other) {
				return -1;
			} else if (it < other) {
				return 1;
			} else {
				return 0;
			}
		} else {
			if (it > other) {
				return 1;
			} else if (it < other) {
				return -1;
			} else {
				return 0;
			}
		}
	}
}
