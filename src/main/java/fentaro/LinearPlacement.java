package fentaro;

final class LinearPlacement implements LayoutResult {
	final Node2 node;
	final LinearLayout owner;

	LinearPlacement(LinearLayout owner, Node2 node) {
		this.owner = owner;
		this.node = node;
	}

	@Override
	public final void apply(PropertyMap strategies, PropertyMap otherData, PropertyMap extraData) {
		this.fillEdges(this.node, strategies);
	}

	// Assigns the owning layout to every node of the subtree below the given node.
	private void fillEdges(Node2 parent, PropertyMap strategies) {
		// Each child is mapped before its own children. Recursion depth equals the subtree depth.
		for (Edge edge = parent.firstOut; edge != null; edge = edge.nextOut) {
			strategies.put(edge.target, this.owner);
			this.fillEdges(edge.target, strategies);
		}

	}

	/**
	 * Nothing to undo; apply only writes to the map.
	 */
	@Override
	public final void release() {
	}
}
