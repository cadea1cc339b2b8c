/*
 * Temporarily splits a root's children between two new sink nodes so that each half can use its
 * own strategy. apply creates a left sink and a right sink with the root's size and position and
 * maps them to the owner's left and right strategies. It moves the first degree / 2 child edges to
 * the left sink and the rest to the right sink, then links the root to both sinks. release moves
 * each sink's edges back to the root and removes the sinks, so it depends on the sink fields that
 * apply sets.
 */
package fentaro;

final class ChildrenPlacement implements LayoutResult {
	private LayoutGraph layoutContext;
	private Node2 root;
	private Node2 leftSink;
	private Node2 rightSink;
	final TreeLayoutStrategy owner;

	ChildrenPlacement(TreeLayoutStrategy owner, LayoutGraph layoutContext, Node2 root) {
		this.owner = owner;
		this.layoutContext = layoutContext;
		this.root = root;
	}

	@Override
	public final void apply(PropertyMap strategies, PropertyMap otherData, PropertyMap extraData) {
		Bounds4 rootBounds = this.layoutContext.boundsOf(this.root);
		this.leftSink = this.layoutContext.createNode();
		Bounds4 leftBounds;
		(leftBounds = this.layoutContext.nodeBoundsOf(this.leftSink)).setSize(rootBounds.getWidth(), rootBounds.getHeight());
		leftBounds.setPosition(rootBounds.getX(), rootBounds.getY());
		strategies.put(this.leftSink, this.owner.leftStrategy);
		this.rightSink = this.layoutContext.createNode();
		Bounds4 rightBounds;
		(rightBounds = this.layoutContext.nodeBoundsOf(this.rightSink)).setSize(rootBounds.getWidth(), rootBounds.getHeight());
		rightBounds.setPosition(rootBounds.getX(), rootBounds.getY());
		strategies.put(this.rightSink, this.owner.rightStrategy);
		// Both lists are built before any edge moves, because reattaching changes the root's
		// outgoing edges that the split counts.
		NodeList leftChildren = TreeLayoutStrategy.collectLeftChildren(this.root);
		NodeList rightChildren = TreeLayoutStrategy.collectRightChildren(this.root);
		NodeIterator leftIterator = leftChildren.iterator();

		// Move each child edge onto the temporary sink node of its side.
		while (leftIterator.hasNext()) {
			Node2 child = leftIterator.current();
			// edgeTo finds the root's edge to this child, and only its source changes, so the
			// child keeps its incoming edge.
			Edge edge = this.root.edgeTo(child);
			this.layoutContext.reattach(edge, this.leftSink, edge.target);
			leftIterator.advance();
		}

		NodeIterator rightIterator = rightChildren.iterator();

		while (rightIterator.hasNext()) {
			Node2 child = rightIterator.current();
			Edge edge = this.root.edgeTo(child);
			this.layoutContext.reattach(edge, this.rightSink, edge.target);
			rightIterator.advance();
		}

		this.layoutContext.createEdge(this.root, this.leftSink);
		this.layoutContext.createEdge(this.root, this.rightSink);
	}

	@Override
	public final void release() {
		Edge next;
		for (Edge edge = this.leftSink.firstOut; edge != null; edge = next) {
			// The next edge is read before reattaching, because reattach moves this edge off the
			// sink's outgoing list.
			next = edge.nextOut;
			this.layoutContext.reattach(edge, this.root, edge.target);
		}

		this.layoutContext.removeNode(this.leftSink);

		Edge following;
		for (Edge edge = this.rightSink.firstOut; edge != null; edge = following) {
			following = edge.nextOut;
			this.layoutContext.reattach(edge, this.root, edge.target);
		}

		this.layoutContext.removeNode(this.rightSink);
	}
}
