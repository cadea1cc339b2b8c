/*
 * Gathers one component into a list of SelectableShapes at construction: a POINT for each node, a
 * LINE for each node label, a POLYGON for each edge between member nodes and a RECT for each of
 * its ports. getBounds reads only the node and edge shapes. translate shifts the member nodes and
 * the bends of the collected inner edges through the board's LayoutGraph.
 */
package fentaro;

import java.util.HashSet;

/**
 * One component of a Board, moved as a whole: the shapes of its nodes and their labels, of the
 * edges running between two of its nodes and of their labels. A fixed component is never moved
 * and serves only as an obstacle for the others.
 */
final class MovableNode {
	final Board board;
	final Object key;
	final boolean fixed;
	final LinkedNodeList shapes;
	private final NodeList nodes;
	private final EdgeList edges;

	/**
	 * key identifies the component in the region and segment maps. compIds is not needed here:
	 * the node list alone decides which edges belong to the component.
	 */
	MovableNode(final Board board, final Object key, final NodeList nodes, final boolean fixed, final PropertyReader compIds) {
		this.board = board;
		this.key = key;
		this.fixed = fixed;
		this.nodes = nodes;
		this.edges = new EdgeList();
		this.shapes = new LinkedNodeList();
		final LayoutGraph graph = board.graph;
		// A hash set lets each edge target be checked against the members in constant time.
		final HashSet members = new HashSet(nodes);
		NodeIterator it = nodes.nodeCursor();
		while (it.valid()) {
			final Node2 n = it.node();
			// Labels and ports pass their owner as the second argument; nodes and edges pass null.
			shapes.add(new SelectableShape(board, n, null, SelectableShape.POINT));
			final Label2[] labels = graph.getNodeLabels(n);
			// A null label array counts as no labels; the port array below is treated the same
			// way.
			for (int i = 0; labels != null && i < labels.length; i++) {
				shapes.add(new SelectableShape(board, labels[i], n, SelectableShape.LINE));
			}
			// Only out edges are scanned, so each inner edge is added once, from its source; edges
			// to nodes outside the component are skipped.
			EdgeCursor ec = n.outEdges();
			while (ec.valid()) {
				final Edge e = ec.current();
				if (members.contains(e.target)) {
					edges.add(e);
					shapes.add(new SelectableShape(board, e, null, SelectableShape.POLYGON));
					final Arc[] arcs = graph.getEdgePorts(e);
					for (int i = 0; arcs != null && i < arcs.length; i++) {
						shapes.add(new SelectableShape(board, arcs[i], e, SelectableShape.RECT));
					}
				}
				ec.next();
			}
			it.next();
		}
	}

	/** Bounding box of the nodes and edge paths; labels are left out. Empty components give an empty box at 0. */
	final Bounds3 getBounds() {
		double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE;
		double maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		ListCursor it = shapes.cursor();
		while (it.valid()) {
			final SelectableShape s = (SelectableShape) it.current();
			if (s.kind == SelectableShape.POINT || s.kind == SelectableShape.POLYGON) {
				final Bounds3 b = s.getBounds();
				minX = Math.min(minX, b.originX);
				minY = Math.min(minY, b.originY);
				maxX = Math.max(maxX, b.originX + b.width);
				maxY = Math.max(maxY, b.originY + b.height);
			}
			it.next();
		}
		// minX stays above maxX only when no node or edge shape was seen, which is the empty case.
		if (minX > maxX) {
			return new Bounds3(0, 0, 0, 0);
		}
		// Example: a node box from (0, 0) to (10, 10) and an edge path reaching (30, 5) give the
		// box at (0, 0) with width 30 and height 10.
		return new Bounds3(minX, minY, maxX - minX, maxY - minY);
	}

	/** Moves the nodes (their edge ends follow) and the bends of the inner edges; labels follow their models. */
	final void translate(final double dx, final double dy) {
		final LayoutGraph graph = board.graph;
		NodeIterator it = nodes.nodeCursor();
		while (it.valid()) {
			// Only the member nodes move here; edges that reach outside the component were never
			// collected, so their bends stay where they are.
			graph.moveBy(it.node(), dx, dy);
			it.next();
		}
		EdgeCursor ec = edges.edges();
		while (ec.valid()) {
			final BendList l = graph.getEdgeLayout(ec.current());
			// Every bend of each inner edge is shifted by the same offset as the nodes, so the
			// edge keeps its shape.
			for (int i = 0; i < l.size(); i++) {
				final Point p = l.getPoint(i);
				l.setPoint(i, p.x + dx, p.y + dy);
			}
			ec.next();
		}
	}
}
