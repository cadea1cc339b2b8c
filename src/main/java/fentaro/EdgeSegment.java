/*
 * Holds one piece of an edge path as a sweep event placed at the x where its line starts. Flags
 * tell whether its ends touch the end nodes of the path.
 */
package fentaro;

/**
 * A vertical segment of an edge path, to be spread among the segments near it: the segment's
 * line in path direction, its edge, its index in the path, and whether it is the first or the
 * last segment. Pinned segments keep their place.
 */
final class EdgeSegment extends SweepLineEvent {
	final Line3 line;
	final Edge edge;
	final boolean pinned;
	final int index;
	final boolean atSource;
	final boolean atTarget;

	EdgeSegment(Line3 line, Edge edge, boolean pinned, int index, boolean atSource, boolean atTarget) {
		// a segment event of the sweep, at the segment's x
		super((byte) 0, line.start.x);
		this.line = line;
		this.edge = edge;
		this.pinned = pinned;
		this.index = index;
		this.atSource = atSource;
		this.atTarget = atTarget;
	}

	/** The start joins a bend, not the source node. */
	final boolean hasStartAnchor() {
		return !atSource;
	}

	/** The end joins a bend, not the target node. */
	final boolean hasEndAnchor() {
		return !atTarget;
	}

	/** The segment has a length, so it runs in one direction. */
	final boolean isDirected() {
		// Ends at the same y mean the segment has no length, so it counts as undirected.
		return line.start.y != line.end.y;
	}

	/** Both ends are bends, so the segment has a horizontal neighbour on either side. */
	final boolean hasTwoSides() {
		return !atSource && !atTarget;
	}
}
