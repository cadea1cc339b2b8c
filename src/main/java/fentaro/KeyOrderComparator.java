package fentaro;

import java.util.Comparator;

/**
 * Orders nodes by their key in the owner's map; node indices break ties.
 */
final class KeyOrderComparator implements Comparator<Node2> {
	final HeapQueue owner;
	
	private KeyOrderComparator(HeapQueue owner) {
		this.owner = owner;
	}
	
	@Override
	public final int compare(final Node2 left, final Node2 right) {
		final int lKey = owner.map.getInt(left);
		final int rKey = owner.map.getInt(right);
		// Node index breaks ties, so nodes with equal keys but different indices all stay in the
		// tree.
		if (lKey == rKey) return Comparisons.compare(left.index(), right.index());
		else if (lKey < rKey) return -1;
		else return 1;
	}
	
	/**
	 * The marker argument is not read.
	 */
	KeyOrderComparator(HeapQueue owner, byte marker) {
		this(owner);
	}
}
