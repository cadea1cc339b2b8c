/*
 * Shared state for an edge ordering pass: a float score per node, and a subclass-defined test of
 * which nodes it accepts.
 */
package fentaro;

/**
 * Owner of an edge ordering pass: a score per node (ScoreComparator sorts edges by their target's
 * score) and the test that decides which nodes ArcVisitor moves to the front of their list.
 */
abstract class OrderOwner {
	float[] scores;

	abstract boolean acceptsNode(Node2 node);
}
