/*
 * Collects the edges of one bus and sorts each added edge as a connector or a hub edge, using the
 * node selection reader. Ports are built on demand from the graph's absolute end points of an
 * edge.
 */
package fentaro;

/**
 * One bus of a graph: the edges that meet at connected selected (hub) nodes, or a single edge
 * between two unselected nodes. Connectors are the edges of the bus that end at an unselected
 * node, the other edges run between hub nodes; a port is the end point of an edge in graph
 * coordinates.
 */
final class BusComponent {
	final LayoutGraph graph;
	final Object id;
	final EdgeList edges = new EdgeList();
	final EdgeList connectors = new EdgeList();
	final EdgeList otherEdges = new EdgeList();

	BusComponent(LayoutGraph graph, Object id) {
		this.graph = graph;
		this.id = id;
	}

	final void add(Edge e, PropertyReader nodeSelection) {
		edges.add(e);
		// An edge is a connector as soon as either end is unselected; only edges with both ends
		// selected go to otherEdges.
		if (!nodeSelection.getBoolean(e.source) || !nodeSelection.getBoolean(e.target)) {
			connectors.add(e);
		} else {
			otherEdges.add(e);
		}
	}

	final Port sourcePort(Edge e) {
		// The end point is copied through BusSupport.toPoint, so later changes to the edge do not
		// change the port.
		return new Port(e.source, BusSupport.toPoint(graph.getSourcePointAbs(e)));
	}

	final Port targetPort(Edge e) {
		return new Port(e.target, BusSupport.toPoint(graph.getTargetPointAbs(e)));
	}

	/** Where an edge of the bus ends at a node. */
	static final class Port {
		final Node2 node;
		final Point location;

		Port(Node2 node, Point location) {
			this.node = node;
			this.location = location;
		}
	}
}
