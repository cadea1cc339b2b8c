/*
 * Serves two sweeps. The coverage sweep reads c and isMinimum, and the column sweep calls
 * getExtent and handle, which for a node start grow the current column by the node's box and add
 * the node to it. compareTo gives the order in which events are sorted.
 */
package fentaro;

/**
 * An event of a sweep along one axis at coordinate x: the start or end of a node's extent (the
 * node is null for plain coverage events). Events order by coordinate, starts before ends.
 */
final class SweepEvent2 extends SweepEvent implements Comparable {
	final Node2 node;
	final boolean start;
	// the coordinate and kind under the names the coverage sweep reads
	final double c;
	final boolean isMinimum;

	SweepEvent2(double c, boolean isMinimum) {
		this(null, c, isMinimum);
	}

	SweepEvent2(Node2 node, double x, boolean start) {
		super(x);
		this.node = node;
		this.start = start;
		this.c = x;
		this.isMinimum = start;
	}

	@Override
	public final double getExtent() {
		if (node != null && start) {
			Bounds4 box = ((LayoutGraph) node.graph).getNodeBox((Object) node);
			// How far a node start reaches along the axis: the box's right side, but never less
			// than the event's own x.
			return Math.max(x, box.getX() + box.getWidth());
		}
		return x;
	}

	/** A node start puts the node into the current column and grows the column's bounds by it. */
	@Override
	public final void handle(LinkedNodeList order, LinkedNodeList pending, Column2 column, EdgeEvent[][] buckets,
			Column2[] lists) {
		sweepState = column;
		if (node != null && start) {
			Bounds4 box = ((LayoutGraph) node.graph).getNodeBox((Object) node);
			GeometryUtil.merge(column.bounds, new Rectangle3(box.getX(), box.getY(), box.getWidth(), box.getHeight()),
					column.bounds);
			column.nodes.add(node);
		}
	}

	@Override
	public final int compareTo(Object o) {
		SweepEvent2 other = (SweepEvent2) o;
		if (x != other.x) {
			return x < other.x ? -1 : 1;
		}
		if (start != other.start) {
			// At equal x a start sorts before an end, so a start and an end at the same coordinate
			// are handled start first.
			return start ? -1 : 1;
		}
		return 0;
	}
}
