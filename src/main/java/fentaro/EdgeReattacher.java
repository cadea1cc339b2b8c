/*
 * Moves one end of an edge from an anchor node to another node within the context's layering. The
 * edge must touch the anchor. The moved node is inserted into the layering when getEdgeAt reports
 * false, then findEdge is called with the anchor's incoming and outgoing edges before reconnect
 * replaces the anchor end. The instance and static methods perform the same steps.
 */
package fentaro;

final class EdgeReattacher {
	final Edge edge;
	final Node2 movedNode;
	final Node2 anchor;
	final SequenceGraph graph;

	EdgeReattacher(SequenceGraph ctx, Edge e, Node2 from, Node2 to) {
		graph = ctx;
		this.edge = e;
		this.movedNode = from;
		this.anchor = to;
	}

	private void reattach() {
		if ((edge.source != anchor) && (edge.target != anchor)) {
			throw new RuntimeException("Edge should contain endpoint " + anchor);
		}
		if (!graph.layering.getEdgeAt(movedNode)) {
			graph.layering.insert(movedNode);
		}
		graph.layering.findEdge(movedNode, graph.layering.incomingOf(anchor));
		graph.layering.findEdge(movedNode, graph.layering.outgoingOf(anchor));
		// If the edge is a loop on the anchor, only the source end is replaced.
		if (edge.source == anchor) {
			graph.layering.reconnect(edge, movedNode, edge.target);
		} else {
			graph.layering.reconnect(edge, edge.source, movedNode);
		}
	}

	private static void reattachEdge(EdgeReattacher r) {
		if ((r.edge.source != r.anchor) && (r.edge.target != r.anchor)) {
			throw new RuntimeException("Edge should contain endpoint " + r.anchor);
		}
		if (!r.graph.layering.getEdgeAt(r.movedNode)) {
			r.graph.layering.insert(r.movedNode);
		}
		r.graph.layering.findEdge(r.movedNode, r.graph.layering.incomingOf(r.anchor));
		r.graph.layering.findEdge(r.movedNode, r.graph.layering.outgoingOf(r.anchor));
		if (r.edge.source == r.anchor) {
			r.graph.layering.reconnect(r.edge, r.movedNode, r.edge.target);
		} else {
			r.graph.layering.reconnect(r.edge, r.edge.source, r.movedNode);
		}
	}
}
