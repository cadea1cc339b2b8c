/*
 * Answers port questions for one layout graph. Port lookups replace an absent constraint with ANY,
 * and slot ordering builds a fresh comparator on each call.
 */
package fentaro;

/**
 * The port constraints of the edges of a layered graph, with ANY standing in for an edge end
 * without one, and the ordering of the edges that share a slot at a node.
 */
final class RoutingContext {
	final LayoutGraph graph;

	RoutingContext(LayoutGraph graph) {
		this.graph = graph;
	}

	final Constraint getSourcePort(Edge e) {
		Constraint c = Constraint.forSource(graph, e);
		// An edge end without its own constraint reads as ANY, so callers are handed an ANY
		// constraint instead of null.
		return c != null ? c : Constraint.of(Constraint.ANY);
	}

	final Constraint getTargetPort(Edge e) {
		Constraint c = Constraint.forTarget(graph, e);
		return c != null ? c : Constraint.of(Constraint.ANY);
	}

	/**
	 * Sorts the edges of node that use slot k (k / 3 is the side, see SlotOrderComparator) so
	 * that they do not cross; positions gives each node's index within its layer.
	 */
	final void orderSlot(Node2 node, int k, EdgeList edges, PropertyReader positions) {
		SlotOrderComparator order = new SlotOrderComparator(this, positions);
		// The comparator is prepared for this node and slot before the sort uses it.
		order.prepare(node, k);
		edges.sort(order);
	}
}
