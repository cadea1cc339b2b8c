/*
 * Immutable pair of end nodes; from and to are fixed when the segment is made.
 */
package fentaro;

/**
 * A maximal straight piece of a merged bus: the nodes at its two ends, from the smaller
 * coordinate to the larger.
 */
final class RouteSegment {
	final Node2 from;
	final Node2 to;

	RouteSegment(Node2 from, Node2 to) {
		this.from = from;
		this.to = to;
	}
}
