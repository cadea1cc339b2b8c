/*
 * Records separation constraints between rectangles as a weighted directed graph: connect maps
 * each rectangle to a node, adds an edge, and stores the edge's weight in the weights map.
 */
package fentaro;

import java.util.HashMap;

/**
 * Separation constraints between rectangles along one axis: a node per rectangle and an edge
 * from r1 to r2 with a weight for each constraint that r1 lies before r2.
 */
public class ConstraintGraph {
	public final Graph graph = new Graph();
	final HashMap nodes = new HashMap();
	final HashMap weights = new HashMap();

	public ConstraintGraph() {
	}

	private Node2 nodeOf(Rectangle3 r) {
		// The node is created on the first lookup of a rectangle, so each rectangle key gets
		// exactly one node no matter how often it is connected.
		Node2 n = (Node2) nodes.get(r);
		if (n == null) {
			n = graph.createNode();
			nodes.put(r, n);
		}
		return n;
	}

	public final void connect(Rectangle3 r1, Rectangle3 r2, int weight) {
		// Calling again with the same pair adds a parallel edge with its own weight; existing
		// edges are never merged.
		Edge e = graph.createEdge(nodeOf(r1), nodeOf(r2));
		weights.put(e, Integer.valueOf(weight));
	}
}
