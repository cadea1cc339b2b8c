/*
 * State of one bus port at a node, shared by the bus edges that end there with the same group key.
 * edges holds the edges of the port, candidates and route the backbone edges it may use, and
 * anchor the point where its edges attach once one is found.
 */
package fentaro;

import java.util.Collection;

/**
 * A port of a bus at a node: the edges of the bus that end at the node with the same group key
 * share it. While the bus is connected, candidates holds the backbone edges the port may use and
 * route the ones still in play, cheapest first; the head of the route gives the anchor point.
 */
final class BusPort {
	// the node the port belongs to
	final Node2 key;
	// the port layout handed to the router for the port's backbones
	final Object portData;
	final EdgeList edges = new EdgeList();
	final EdgeList candidates = new EdgeList();
	final EdgeList route = new EdgeList();
	// the group key of a pinned port, null while the port is movable
	Object portKey;
	// the allowed sides, as PortSide candidates
	Collection sides;
	/**
	 * The anchor stays null until a point is chosen; BusPortAssigner then falls back to a Point
	 * portKey taken as an offset from the node's center.
	 */
	Point anchor;

	BusPort(Node2 key, Object portData) {
		this.key = key;
		this.portData = portData;
	}

	/** A port is done when its route has no edge left to give up. */
	final boolean isDone() {
		// An empty route counts as done as well.
		return route.size() <= 1;
	}
}
