/*
 * Template for subtree placers that handle one node at a time. placeSubtree stores the shape
 * readers and the graph in fields, calls layoutSubtree, and clears them again in finally, so
 * createShape and getShape work only during that call and a failed placement leaves no stale state
 * behind. prepare is a separate step that writes getPlacement's hint for every child into the
 * hints map.
 */
package fentaro;

/**
 * Base of the node placers that place one node at a time (TreeLayout): during placeSubtree the
 * graph is held as context, createShape gives the node's own shape and getShape the placed
 * subtree shape of a child. Each child gets getPlacement as its hint.
 */
public abstract class AbstractLayout implements Arrangeable {
	/** The graph, set only while a subtree is placed. */
	protected LayoutGraph context;
	private PropertyReader shapes;
	private PropertyReader childShapes;

	protected AbstractLayout() {
	}

	/**
	 * Places node relative to the subtree shapes of its children and returns the shape of the
	 * whole subtree.
	 */
	protected abstract SubtreeShape layoutSubtree(Node2 node, byte placement);

	/** The hint each child gets; -1 or -2 for none. */
	protected abstract byte getPlacement();

	@Override
	public void prepare(Node2 node, PropertyMap hints) {
		byte placement = getPlacement();
		// Walks the outgoing edges through firstOut and nextOut, so every edge target gets the
		// same hint, stored as an int; a target reached twice just gets it again.
		for (Edge edge = node.firstOut; edge != null; edge = edge.nextOut) {
			hints.put(edge.target, (int) placement);
		}
	}

	@Override
	public SubtreeShape placeSubtree(PropertyReader shapes, PropertyReader childShapes, LayoutGraph graph, Node2 root, byte side) {
		this.shapes = shapes;
		this.childShapes = childShapes;
		this.context = graph;
		try {
			return layoutSubtree(root, side);
		} finally {
			this.shapes = null;
			this.childShapes = null;
			this.context = null;
		}
	}

	@Override
	public LayoutResult createResult(LayoutContext2 context, LayoutGraph graph, Node2 root) {
		return null;
	}

	/** The node's own shape, on the node's bounds. */
	protected SubtreeShape createShape(Node2 node) {
		// Falls back to a fresh shape built from the node's layout when no shape reader is set or
		// the reader holds no value for node.
		SubtreeShape shape = shapes != null ? (SubtreeShape) shapes.getValue(node) : null;
		return shape != null ? shape : new SubtreeShape(node, context.getNodeLayout(node));
	}

	/** The placed subtree shape of a child. */
	protected SubtreeShape getShape(Node2 node) {
		// Valid only during placeSubtree, since childShapes is null outside it.
		return (SubtreeShape) childShapes.getValue(node);
	}

	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.getMessage());
		}
	}
}
