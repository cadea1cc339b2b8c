/*
 * Sorts the edges at one node using routes, which maps each opposite node to a QueueItem of its
 * route; each edge is reduced to the route item next to the node's root slot, then compared by
 * layer and slot position.
 */
package fentaro;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders the edges of a node being inserted in layer layer by where their routes leave it: edges
 * to upper layers first, then by the position of the first slot of the route next to the node.
 * Edges without a route (same layer) come last.
 */
final class PathOrderComparator implements Comparator {
	final RouteLayout owner;
	final Node2 node;
	final int layer;
	final Map routes;

	PathOrderComparator(RouteLayout owner, Node2 node, int layer, Map routes) {
		this.owner = owner;
		this.node = node;
		this.layer = layer;
		this.routes = routes;
	}

	/**
	 * Follows parent links up to the item whose parent is the root, e.g. for a chain s3 to s2 to
	 * s1 to root it returns s1; an item with no parent is returned as is, and an opposite node
	 * with no route gives null.
	 */
	private QueueItem firstStep(Edge e) {
		QueueItem item = (QueueItem) routes.get(e.opposite(node));
		if (item == null) {
			return null;
		}
		// the route's item whose parent is the root slot of the node
		while (item.parent != null && item.parent.parent != null) {
			item = item.parent;
		}
		return item;
	}

	@Override
	public final int compare(Object o1, Object o2) {
		QueueItem a = firstStep((Edge) o1);
		QueueItem b = firstStep((Edge) o2);
		// Two nulls are equal and a null sorts after any routed edge, so unrouted edges gather at
		// the end.
		if (a == null || b == null) {
			return a == b ? 0 : (a == null ? 1 : -1);
		}
		// An item in a lower-numbered layer than the node's counts as going up.
		boolean upA = a.layer < layer;
		boolean upB = b.layer < layer;
		if (upA != upB) {
			return upA ? -1 : 1;
		}
		// Ties on direction are broken by slot position ascending, e.g. positions 2 and 5 give -1;
		// equal positions compare equal, so their order is left to the sort.
		if (a.position != b.position) {
			return a.position < b.position ? -1 : 1;
		}
		return 0;
	}
}
