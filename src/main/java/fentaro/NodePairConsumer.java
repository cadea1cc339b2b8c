/*
 * Callback taking a node and the enclosing node it was reached from.
 */
package fentaro;

/**
 * Receives a node together with the enclosing node it was reached from.
 */
interface NodePairConsumer {
	void accept(Node2 node, Node2 parent);
}
