/*
 * Walks the bus graph from each terminal node along chains of pass-through nodes and creates one
 * edge in the target graph per chain, with the chain's points as its path. done marks bus graph
 * edges already used, so no chain is walked twice, even when it is reached from both of its ends.
 * nodeFor turns chain ends into original nodes through endNodes, or into hub nodes of size 0 that
 * the nodes map shares between chains.
 */
package fentaro;

import java.util.Map;

/**
 * Turns a merged bus graph (see BusGraphBuilder) back into edges of the original graph. The
 * points found in the end node map are the ends at the original nodes; every other point where
 * the bus branches gets a new hub node of size 0. With mode 0 the points of the bus graph where
 * it only turns or runs on become bends of one edge, with any other mode every bus graph edge
 * becomes an edge of its own.
 */
final class BusEdgeFactory {
	private final byte mode;

	BusEdgeFactory(byte mode) {
		this.mode = mode;
	}

	/**
	 * Creates the bus edges in graph and returns them; portIds, if not null, maps end points to
	 * the port ids written to the source and target id providers of the graph.
	 */
	final EdgeList createBusEdges(LayoutGraph graph, LayoutGraph busGraph, Map endNodes, Map portIds) {
		EdgeList result = new EdgeList();
		NodeMap nodes = busGraph.createNodeMap();
		PropertyStore done = busGraph.createEdgeMap();
		PropertyReader sourceIds = graph.getDataProvider(BusRouter.SOURCE_ID_KEY);
		PropertyReader targetIds = graph.getDataProvider(BusRouter.TARGET_ID_KEY);
		// Port ids are written only when both id providers can be written to; otherwise the edges
		// are created without them.
		boolean writeIds = portIds != null && sourceIds instanceof PropertyWriter && targetIds instanceof PropertyWriter;

		for (NodeIterator nc = busGraph.nodes.cursor(); nc.hasCurrent(); nc.advance()) {
			Node2 n = nc.node();
			// Chains start only at terminal nodes, so a closed loop made only of pass-through
			// nodes produces no edge.
			if (!isTerminal(busGraph, n, endNodes)) {
				continue;
			}
			for (EdgeCursor ec = n.incidentEdges(); ec.hasCurrent(); ec.advance()) {
				Edge first = ec.edge();
				if (done.getBool(first)) {
					continue;
				}
				// follow the chain of pass-through points up to the next end or branch point
				LinkedNodeList path = new LinkedNodeList();
				path.add(busGraph.getCenter(n));
				Edge e = first;
				Node2 at = n;
				while (true) {
					// Marking before stepping keeps the search below from picking the edge it just
					// came along.
					done.setBool(e, true);
					at = e.opposite(at);
					path.add(busGraph.getCenter(at));
					if (isTerminal(busGraph, at, endNodes)) {
						break;
					}
					Edge next = null;
					// A pass-through node has degree 2, so the one edge not yet done is the other
					// side of the chain.
					for (EdgeCursor oc = at.incidentEdges(); oc.hasCurrent(); oc.advance()) {
						if (!done.getBool(oc.edge())) {
							next = oc.edge();
							break;
						}
					}
					// No unused edge is left when the chain runs back onto edges already taken;
					// the walk then stops at the current node.
					if (next == null) {
						break;
					}
					e = next;
				}

				// A branch point reached by several chains gets one hub node, because nodeFor
				// stores it in nodes on first use.
				Node2 source = nodeFor(graph, busGraph, n, endNodes, nodes);
				Node2 target = nodeFor(graph, busGraph, at, endNodes, nodes);
				Edge be = graph.createEdge(source, target);
				graph.setPath(be, path);
				result.add(be);
				if (writeIds) {
					((PropertyWriter) sourceIds).put(be, portIds.get(path.head.value));
					((PropertyWriter) targetIds).put(be, portIds.get(path.tail.value));
				}
			}
		}

		busGraph.disposeEdgeMap(done);
		busGraph.disposeNodeMap(nodes);
		return result;
	}

	// ends at original nodes and branch points end an edge; with mode 0 nothing else does
	private boolean isTerminal(LayoutGraph busGraph, Node2 n, Map endNodes) {
		// With mode 0, a node of degree 2 that is no end point is passed over, so its point
		// becomes a bend; with any other mode every node ends an edge.
		return mode != 0 || n.degree() != 2 || endNodes.containsKey(busGraph.getCenter(n));
	}

	private static Node2 nodeFor(LayoutGraph graph, LayoutGraph busGraph, Node2 n, Map endNodes, NodeMap nodes) {
		Point p = busGraph.getCenter(n);
		Node2 v = (Node2) endNodes.get(p);
		// endNodes is tried first, so an end point at an original node never gets a hub node.
		if (v == null) {
			v = (Node2) nodes.get(n);
		}
		if (v == null) {
			v = graph.createNode();
			graph.setSize(v, 0.0, 0.0);
			graph.setCenter(v, p);
			nodes.set(n, v);
		}
		return v;
	}
}
