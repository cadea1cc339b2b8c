/*
 * The node and edge lists are filled by the code that finds the component. detach and attach move
 * these elements out of a graph and back into it, skipping any element already in the wanted
 * state, so a repeated call changes nothing.
 */
package fentaro;

/**
 * A piece of a graph cut off by a chain: its inner vertices, its edges, and the chain node it is
 * anchored at. It can be taken out of the graph and put back.
 */
final class Component {
	final NodeList vertices = new NodeList();
	final EdgeList edges = new EdgeList();
	Node2 anchor;

	Component() {
	}

	final void addEdge(Edge e) {
		edges.add(e);
	}

	/** Puts the vertices and then the edges back into graph, those that are not in it. */
	final void attach(Graph graph) {
		// Nodes go back first, because the edges need both of their ends present.
		for (NodeIterator it = vertices.cursor(); it.hasCurrent(); it.advance()) {
			if (!graph.contains(it.current())) {
				graph.reinsertNode(it.current());
			}
		}
		for (EdgeCursor ec = edges.cursor(); ec.hasCurrent(); ec.advance()) {
			if (!graph.contains(ec.current())) {
				graph.reinsertEdge(ec.current());
			}
		}
	}

	/** Takes the edges and then the vertices out of graph. */
	final void detach(Graph graph) {
		// Edges are hidden before their nodes, the reverse of the order in attach.
		for (EdgeCursor ec = edges.cursor(); ec.hasCurrent(); ec.advance()) {
			if (graph.contains(ec.current())) {
				graph.hideEdge(ec.current());
			}
		}
		for (NodeIterator it = vertices.cursor(); it.hasCurrent(); it.advance()) {
			if (graph.contains(it.current())) {
				graph.hideNode(it.current());
			}
		}
	}
}
