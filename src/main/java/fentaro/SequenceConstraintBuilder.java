package fentaro;

import java.util.HashMap;

/**
 * Stores sequencing constraints between elements as edges of a separate
 * constraint graph, together with per-element head/tail flags.
 */
final class SequenceConstraintBuilder extends SequenceConstraintKeys implements
		SequenceConstraintStore {

	private Graph hostGraph;

	private final Graph sequenceGraph;

	private final HashMap nodeMap;

	private final NodeMap sequenceIndex;

	/**
	 * Creates the constraint graph and registers it on the host graph, if
	 * one is given.
	 */
	SequenceConstraintBuilder(final Graph hostGraph) {
		// The host graph may be null. In that case nothing is registered on it.
		this.hostGraph = hostGraph;
		sequenceGraph = new Graph();
		nodeMap = new HashMap();
		sequenceIndex = sequenceGraph.createNodeMap();
		// The id map and flag map are stored on the constraint graph, so a reader of that graph
		// alone can find them.
		sequenceGraph.setValue(idToNodeKey, CutSetUtils.wrap(nodeMap));
		sequenceGraph.setValue(headTailKey, sequenceIndex);
		if (hostGraph != null) {
			hostGraph.setValue(sequenceConstraintsMementoKey,
					CutSetUtils.wrap(sequenceGraph));
		}
	}

	/**
	 * Returns the constraints as a graph.
	 * 
	 * @return <code>Graph</code>
	 */
	@Override
	public final Object getConstraints() {
		return sequenceGraph;
	}

	/**
	 * Clears the stored constraints and detaches this store from the host
	 * graph.
	 */
	@Override
	public final void clearConstraints() {
		if (hostGraph != null) {
			hostGraph.removeValue(sequenceConstraintsMementoKey);
			// The host reference is dropped so that a later clear does not touch the host graph
			// again.
			hostGraph = null;
		}
		sequenceGraph.removeValue(headTailKey);
		sequenceGraph.clear();
		sequenceGraph.disposeNodeMap(sequenceIndex);
	}

	/**
	 * Adds a constraint that places <code>before</code> before
	 * <code>reference</code>.
	 * 
	 * @param reference
	 *            <code>Object</code>
	 * @param before
	 *            <code>Object</code>
	 */
	@Override
	public final void addConstraint(final Object reference, final Object before) {
		if (reference == null) {
			throw new IllegalArgumentException("reference == null");
		}
		if (before == null) {
			throw new IllegalArgumentException("before == null");
		}
		// The edge runs from before to reference. Naming an element again reuses its node, so
		// repeated calls add parallel edges.
		sequenceGraph.createEdge(getSequenceNode(before),
				getSequenceNode(reference));
	}

	/**
	 * Adds a constraint that places <code>after</code> after
	 * <code>reference</code>.
	 * 
	 * @param reference
	 *            <code>Object</code>
	 * @param after
	 *            <code>Object</code>
	 */
	@Override
	public final void removeConstraint(final Object reference,
			final Object after) {
		if (reference == null) {
			throw new IllegalArgumentException("reference == null");
		}
		if (after == null) {
			throw new IllegalArgumentException("after == null");
		}
		// This adds an edge from reference to after. Nothing is removed.
		sequenceGraph.createEdge(getSequenceNode(reference),
				getSequenceNode(after));
	}

	/**
	 * Sets the head/tail flag of the given element to <code>true</code>.
	 * 
	 * @param element
	 *            <code>Object</code>
	 */
	@Override
	public final void addElement(final Object element) {
		if (element == null) {
			throw new IllegalArgumentException("null");
		}
		markEnd(getSequenceNode(element), true);
	}

	/**
	 * Sets the head/tail flag of the given element to <code>false</code>.
	 * 
	 * @param element
	 *            <code>Object</code>
	 */
	@Override
	public final void removeElement(final Object element) {
		if (element == null) {
			throw new IllegalArgumentException("null");
		}
		markEnd(getSequenceNode(element), false);
	}

	/**
	 * Returns the constraint graph node of the given object, creating it on
	 * first use.
	 */
	private Node2 getSequenceNode(final Object object) {
		// Lookup uses the HashMap's equals and hashCode, so equal objects share one node.
		Node2 node = (Node2) nodeMap.get(object);
		if (node == null) {
			node = sequenceGraph.createNode();
			nodeMap.put(object, node);
		}
		return node;
	}

	/**
	 * Internal helper method for HEAD and TAIL nodes.
	 */
	private void markEnd(final Node2 node, final boolean end) {
		// The flag is stored per constraint node, and a later call overwrites an earlier one.
		sequenceIndex.set(node, end);
	}

}
