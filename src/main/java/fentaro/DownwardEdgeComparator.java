/*
 * Sorts edges at `node` by the positions of their far ends, read from `positions` by node index;
 * both fields must be set before sorting. Two ends on the same side sort ascending, while an end
 * after `node` precedes one before it.
 */
package fentaro;

import java.util.Comparator;

public final class DownwardEdgeComparator implements Comparator {

	public Node2 node;
	public int[] positions;

	private void setNode(Node2 n) {
		node = n;
	}

	private void setPositions(int[] p) {
		positions = p;
	}

	@Override
	public final int compare(Object o1, Object o2) {
		Edge e1 = (Edge) o1;
		Edge e2 = (Edge) o2;
		int mine = positions[node.index()];
		int it = positions[e1.opposite(node).index()];
		int other = positions[e2.opposite(node).index()];
		if ((it > mine && other > mine) || (it < mine && other < mine)) {
			if (it > other) {
				return 1;
			} else if (it < other) {
				return -1;
			} else {
				return 0;
			}
		} else {
			if (it > other) {
				return -1;
			} else if (it < other) {
				return 1;
			} else {
				return 0;
			}
		}
	}
}
