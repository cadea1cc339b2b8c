/*
 * Child subtrees are placed one edge at a time in out-edge order. Two running tops, one per
 * column, grow downward as subtrees are added. prepare gives each child a hint of 0, and
 * createResult returns null. The root's SubtreeShape is returned, widened by each child's border
 * lines.
 */
package fentaro;

/**
 * A node placer that hangs the children's subtrees by turns left and right of a vertical bus down
 * from the node's centre: the first child's top firstSegmentLength below the node, each next one
 * spacing below the one before on its side, lastSegmentLength / 2 off the bus. The edges
 * leave the node at its bottom and bend off the bus level with the child's centre. When enabled,
 * the last of an odd number of children goes centred under the bus's end.
 */
public final class SimpleBendSpec implements Arrangeable {
	public boolean enabled = true;
	public double firstSegmentLength = 20.0D;
	public double lastSegmentLength = 40.0D;
	private double spacing = 20.0D;
	/** The routing style this placer was made for. */
	final LayoutOption option;

	public SimpleBendSpec() {
		this(LayoutOption.DEFAULT);
	}

	public SimpleBendSpec(LayoutOption option) {
		this.option = option;
	}

	/** The gap between the subtrees on one side. */
	public void setSpacing(double spacing) {
		this.spacing = spacing;
	}

	@Override
	public void prepare(Node2 node, PropertyMap hints) {
		for (Edge edge = node.firstOut; edge != null; edge = edge.nextOut) {
			// Every direct child gets the value 0.
			hints.put(edge.target, 0);
		}
	}

	@Override
	public LayoutResult createResult(LayoutContext2 context, LayoutGraph graph, Node2 root) {
		return null;
	}

	@Override
	public SubtreeShape placeSubtree(PropertyReader shapes, PropertyReader childShapes, LayoutGraph graph, Node2 root, byte side) {
		SubtreeShape rootShape = (SubtreeShape) shapes.getValue(root);
		// A leaf keeps its own shape unchanged.
		if (root.outDegree == 0) {
			return rootShape;
		}
		Bounds4 box = rootShape.box;
		double busX = box.getX() + box.getWidth() * 0.5D;
		// Both columns start firstSegmentLength below the root box's bottom, e.g. box y 0 and
		// height 30 with the default 20 give 50.
		double leftTop = box.getY() + box.getHeight() + this.firstSegmentLength;
		double rightTop = leftTop;
		int index = 0;
		for (Edge edge = root.firstOut; edge != null; edge = edge.nextOut, index++) {
			SubtreeShape childShape = (SubtreeShape) childShapes.getValue(edge.target);
			// child is the node box from shapes, used for the port offset and the bend height;
			// childShape from childShapes is the subtree that is moved.
			Bounds4 child = ((SubtreeShape) shapes.getValue(edge.target)).box;
			BendList bends = graph.getEdgeLayout(edge);
			bends.clear();
			// The source port sits at the root's bottom centre, given relative to its centre.
			graph.setSourcePointRel(edge, new Point(0.0D, box.getHeight() * 0.5D));
			// An even index with no next edge means an odd count: three children have indices 0, 1
			// and 2, and the third lands here; a single child lands here too. When enabled is
			// false, that child goes into the left column.
			if (this.enabled && edge.nextOut == null && index % 2 == 0) {
				// the last of an odd number: under the bus, below both columns
				childShape.translate(busX - (child.getX() + child.getWidth() * 0.5D),
						Math.max(leftTop, rightTop) - childShape.getTop());
				graph.setTargetPointRel(edge, new Point(0.0D, -child.getHeight() * 0.5D));
			} else {
				if (index % 2 == 0) {
					// Even indices go left, e.g. busX 50 and lastSegmentLength 40 put the
					// subtree's right side at 30, with its top at leftTop; leftTop then moves to
					// its bottom plus spacing.
					childShape.translate(busX - this.lastSegmentLength * 0.5D - childShape.getRight(), leftTop - childShape.getTop());
					leftTop = childShape.getBottom() + this.spacing;
				} else {
					// Odd indices go right, with the subtree's left side lastSegmentLength / 2
					// right of the bus, and advance rightTop the same way.
					childShape.translate(busX + this.lastSegmentLength * 0.5D - childShape.getLeft(), rightTop - childShape.getTop());
					rightTop = childShape.getBottom() + this.spacing;
				}
				// The bend lies on the bus level with the child box's centre, so the edge runs
				// down the bus and then across; the centred last child gets no bend.
				bends.addPoint(busX, child.getY() + child.getHeight() * 0.5D);
			}
			// Merges the child's outline into the root shape, so the returned shape covers the
			// whole subtree.
			rootShape.copyBorderLinesFrom(childShape);
		}
		return rootShape;
	}
}
