/*
 * Ranks edges at one stored node by a score taken from the Constraint at that node's end of each
 * edge, so lower scores sort first. A strong constraint adds -8 and a single side value adds -4.
 */
package fentaro;

import java.util.Comparator;

/**
 * Orders the edges at a node by their {@link Constraint}s: edges with
 * strong constraints come first, then edges bound to one side, then the rest.
 */
final class PortConstraintEdgeComparator implements Comparator {
	private static final int FLAGGED_PENALTY = -8;
	private static final int SIDE_PENALTY = -4;
	private static final int NO_PENALTY = 0;
	
	private LayoutGraph graph;
	private Node2 node;
	
	private PortConstraintEdgeComparator(LayoutGraph graph, Node2 node) {
		this.graph = graph;
		this.node = node;
	}
	
	@Override
	public final int compare(Object first, Object second) {
		Edge obj_first = (Edge) first;
		Edge obj_second = (Edge) second;
		final Constraint c1, c2;
		// The end whose node is the stored node picks the source constraint; any other edge is
		// read at its target.
		if (node == obj_first.source) {
			c1 = Constraint.forSource(graph, obj_first);
		}
		else {
			c1 = Constraint.forTarget(graph, obj_first);
		}
		if (node == obj_second.source) {
			c2 = Constraint.forSource(graph, obj_second);
		}
		else {
			c2 = Constraint.forTarget(graph, obj_second);
		}
		
		// Example: strong with side 4 gives -12, strong with side 0 gives -8, side 2 alone gives
		// -4, and no constraint gives 0. So -12 sorts before -8, which sorts before -4.
		int score1 = 0;
		score1 += (c1 != null && c1.strong) ? FLAGGED_PENALTY : 0;
		score1 += sidePenalty(c1);
		int score2 = 0;
		score2 += (c2 != null && c2.strong) ? FLAGGED_PENALTY : 0;
		score2 += sidePenalty(c2);
		
		if (score1 < score2) {
			return -1;
		}
		else if (score1 > score2) {
			return 1;
		}
		else {
			return 0;
		}
	}
	
	private static int sidePenalty(Constraint c) {
		int score = 0;
		if (c != null) {
			// Only the values 1, 2, 4 and 8 add the penalty; any other side value, or a null
			// constraint, adds nothing.
			switch (c.side) {
			case 1:
			case 2:
			case 4:
			case 8:
				score += SIDE_PENALTY;
				break;
			}
		}
		return score;
	}
	
	private void setNode(Node2 node) {
		this.node = node;
	}
}
