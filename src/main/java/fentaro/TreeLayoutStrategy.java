/*
 * Splits a root's children into a left half, the first degree / 2 edges, and a right half, the
 * rest. Each half uses its own strategy through the ChildrenPlacement that createPlacement
 * returns. arrange takes each child's laid-out subtree and aligns it to the root's box by
 * orientation, merges it into the root box, then normalizes and returns the root shape. The
 * defaultOrientation and layoutSubtree hooks throw, so this strategy works only through arrange
 * and createPlacement.
 */
package fentaro;

import java.util.ArrayList;

public final class TreeLayoutStrategy extends AbstractTreeLayout {
	final Arrangeable leftStrategy;
	final Arrangeable rightStrategy;
	public static final byte SIDE_LEFT = 0;
	public static final byte SIDE_RIGHT = 1;
	/**
	 * Never assigned outside setOrientation, so it stays 0 unless that setter runs.
	 */
	private byte orientation;

	private TreeLayoutStrategy(LayoutOption option, Arrangeable leftStrategy, Arrangeable rightStrategy) {
		super(option);
		this.leftStrategy = leftStrategy;
		this.rightStrategy = rightStrategy;
	}

	@Override
	public final LayoutResult createPlacement(LayoutContext2 context, LayoutGraph graph, Node2 root) {
		return new ChildrenPlacement(this, graph, root);
	}

	@Override
	public final void fillEdges(Node2 node, PropertyMap map) {
	}

	@Override
	public final SubtreeShape arrange(PropertyReader shapes, PropertyReader otherShapes, LayoutGraph graph, Node2 root,
			byte labelSide) {
		// A leaf returns its stored shape without touching the inherited fields.
		if (root.degree() == 0) {
			return (SubtreeShape) shapes.getValue(root);
		} else {
			// The inherited shapes, otherShapes, graph and nodes are replaced on each non-leaf
			// call, before boxOf and layoutOf below use this strategy.
			this.shapes = shapes;
			this.otherShapes = otherShapes;
			this.graph = graph;
			this.nodes = new ArrayList();
			Box rootBox = this.boxOf(root);
			// The root's edges and anchors are read once, before any child is merged, so every
			// child aligns to the root's own box and not to the grown one.
			double left = rootBox.getLeft();
			double top = rootBox.getTop();
			double right = rootBox.getRight();
			double anchorY = rootBox.getAnchorY();
			double anchorX = rootBox.getAnchorX();
			double bottom = rootBox.getBottom();
			NodeList leftChildren = collectLeftChildren(root);
			NodeList rightChildren = collectRightChildren(root);

			for (int i = 0; i < leftChildren.size(); ++i) {
				Node2 child = leftChildren.get(i);
				Box childLayout = this.layoutOf(child);
				Box childBox = this.boxOf(child);
				if (this.orientation == 0) {
					// In orientation 0, left children are aligned to the root's left edge and
					// bottom. For example, a child left of 40 with a root left of 10 gives dx -30.
					double dx = -childBox.getLeft() + left;
					childLayout.translate(dx, 0.0D);
					childLayout.translate(0.0D, -childBox.getBottom() + bottom);
				} else {
					// In any other orientation, left children share the root's anchor X and are
					// top-aligned.
					double dx = -childBox.getAnchorX() + anchorX;
					childLayout.translate(dx, 0.0D);
					double dy = -childBox.getTop() + top;
					childLayout.translate(0.0D, dy);
				}

				rootBox.include(childLayout);
			}

			for (int i = 0; i < rightChildren.size(); ++i) {
				Node2 child = rightChildren.get(i);
				Box childLayout = this.layoutOf(child);
				Box childBox = this.boxOf(child);
				if (this.orientation == 0) {
					// In orientation 0, right children align to the root's right edge and bottom;
					// otherwise they match both anchors.
					double dx = -childBox.getRight() + right;
					childLayout.translate(dx, 0.0D);
					double dy = -childBox.getBottom() + bottom;
					childLayout.translate(0.0D, dy);
				} else {
					double dx = -childBox.getAnchorX() + anchorX;
					childLayout.translate(dx, 0.0D);
					double dy = -childBox.getAnchorY() + anchorY;
					childLayout.translate(0.0D, dy);
				}

				rootBox.include(childLayout);
			}

			rootBox.normalize();
			return rootBox.shape;
		}
	}

	// Targets of the last degree - degree / 2 outgoing edges.
	protected static NodeList collectRightChildren(Node2 node) {
		// This walks the outgoing list past its first degree / 2 edges, taking degree - degree / 2 entries.
		// Degree 5 gives 3 and degree 1 gives 1. It stops early if the list is shorter.
		NodeList children = new NodeList();
		int half = node.degree() / 2;
		int count = node.degree() - half;
		Edge edge = node.firstOut;

		// Skips the edges that collectLeftChildren takes.
		for (int i = 0; edge != null && i < half; ++i) {
			edge = edge.nextOut;
		}

		for (int i = 0; edge != null && i < count; ++i) {
			children.add(edge.target);
			edge = edge.nextOut;
		}

		return children;
	}

	// Targets of the first degree / 2 outgoing edges.
	protected static NodeList collectLeftChildren(Node2 node) {
		NodeList children = new NodeList();
		// Degree 5 gives 2 and degree 1 gives 0, so a single child always goes to the right side.
		int half = node.degree() / 2;
		Edge edge = node.firstOut;

		for (int i = 0; edge != null && i < half; ++i) {
			children.add(edge.target);
			edge = edge.nextOut;
		}

		return children;
	}

	@Override
	protected final byte defaultOrientation() {
		// Both hooks throw if reached, since arrange builds the result without them.
		throw new IllegalArgumentException("Should not reach");
	}

	@Override
	protected final Box layoutSubtree(Node2 node, byte labelSide) {
		throw new IllegalArgumentException("Should not reach");
	}

	private void setOrientation(byte orientation) {
		this.orientation = orientation;
	}

	private byte getOrientation() {
		return this.orientation;
	}

	private Arrangeable getRightStrategy() {
		return this.rightStrategy;
	}

	private Arrangeable getLeftStrategy() {
		return this.leftStrategy;
	}

	private static Arrangeable leftStrategyOf(TreeLayoutStrategy strategy) {
		return strategy.leftStrategy;
	}

	private static Arrangeable rightStrategyOf(TreeLayoutStrategy strategy) {
		return strategy.rightStrategy;
	}
}
