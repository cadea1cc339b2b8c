/*
 * Comparator over bus nodes that reads port-set sizes and index numbers from two node maps.
 */
package fentaro;

import java.util.Comparator;
import java.util.Set;

/**
 * Orders bus nodes by the number of ports whose route ends at them, fewest first (a node without
 * a set counts 0); equal counts by the node's index.
 */
final class SetSizeComparator implements Comparator {
	final BusRouter3 owner;
	final NodeMap sets;
	final NodeMap indices;

	SetSizeComparator(BusRouter3 owner, NodeMap sets, NodeMap indices) {
		this.owner = owner;
		this.sets = sets;
		this.indices = indices;
	}

	private int sizeOf(Object node) {
		Set s = (Set) sets.get(node);
		return s == null ? 0 : s.size();
	}

	@Override
	public final int compare(Object n1, Object n2) {
		// Sizes 2 and 0 put the second node first. Equal sizes fall back to the indices, so
		// distinct indices never tie.
		int c = Integer.compare(sizeOf(n1), sizeOf(n2));
		return c != 0 ? c : Integer.compare(indices.getInt(n1), indices.getInt(n2));
	}
}
