/*
 * An implementation must override at least one method. With neither overridden, each call bounces
 * between the two defaults until the stack overflows.
 */
package fentaro;

/**
 * Places the bends of the edges at a node. Implementations answer under one of the two names;
 * each falls back to the other.
 */
public interface EdgeBendStrategy {

	default void route(LayoutGraph graph, Node2 node) {
		placeEdge(graph, node);
	}

	default void placeEdge(LayoutGraph graph, Node2 node) {
		route(graph, node);
	}
}
