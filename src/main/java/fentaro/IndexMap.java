/*
 * Reads node positions from source and writes them to target; with one map for both, a put is seen
 * by the next get.
 */
package fentaro;

/**
 * Position of each node within its row. Positions are read from source and written to target;
 * both may be the same map.
 */
final class IndexMap {
	private final NodeMap source;
	private final NodeMap target;

	IndexMap(NodeMap source, NodeMap target) {
		this.source = source;
		this.target = target;
	}

	public final int get(Object n) {
		return source.getInt(n);
	}

	public final void put(Object n, int position) {
		target.setInt(n, position);
	}
}
