/*
 * The two default methods call each other, so an implementation overrides at least one of them.
 */
package fentaro;

/**
 * Puts the nodes of a graph in the order a layout places them. Implementations answer under one
 * of the two names; each falls back to the other.
 */
public interface Sequencer {

	/** The nodes of g in sequence order. */
	public default NodeCursor layout(Graph g) {
		return sequence(g);
	}

	public default NodeIterator sequence(Graph g) {
		// When only layout is overridden, the cast requires it to return a NodeIterator.
		return (NodeIterator) layout(g);
	}
}
