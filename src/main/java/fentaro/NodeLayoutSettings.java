/*
 * Implements Arrangeable for one tree node. prepare gives each child a hint of 0, and createResult
 * returns null. placeSubtree moves child subtree shapes that are already built under the node and
 * sets the edge bends. It needs the shapes of the node and its children before it runs, changes
 * them in place, and merges the children's border lines into the node's shape.
 */
package fentaro;

/**
 * The plain node placer of the tree layouter: the children's subtrees go in a row levelSpacing
 * below the node, nodeSpacing apart, and the node goes above them at portFactor of the way from
 * the first child's centre to the last one's (0.5 centres it). When alternating, the children's
 * subtrees go in two columns instead, by turns right and left of the node's centre, each one
 * nodeSpacing below the one before on its side. Under orientation 1 the edges bend
 * orthogonally, in a row the bus lies sideFactor of levelSpacing below the node.
 */
public final class NodeLayoutSettings implements Arrangeable {
	public double levelSpacing = 40.0D;
	private double nodeSpacing = 20.0D;
	/** TreeLayouter.ORIENTATION_VERTICAL (straight edges) or ORIENTATION_HORIZONTAL (bent). */
	public int orientation;
	public double sideFactor = 0.3D;
	public double portFactor = 0.5D;
	public boolean labelAware;
	public boolean alternating;
	/** The routing style of the node's own edge and of its children's. */
	final LayoutOption routingStyle;
	final LayoutOption childRoutingStyle;

	public NodeLayoutSettings(LayoutOption routingStyle, LayoutOption childRoutingStyle) {
		this.routingStyle = routingStyle;
		this.childRoutingStyle = childRoutingStyle;
	}

	public void setNodeSpacing(double nodeSpacing) {
		this.nodeSpacing = nodeSpacing;
	}

	public double getNodeSpacing() {
		return this.nodeSpacing;
	}

	@Override
	public void prepare(Node2 node, PropertyMap hints) {
		for (Edge edge = node.firstOut; edge != null; edge = edge.nextOut) {
			// Each child is hinted 0, replacing any earlier hint for it.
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
		// A leaf is returned unmoved, and no edges are touched.
		if (root.outDegree == 0) {
			return rootShape;
		}
		// Children's tops start levelSpacing below the node's bottom edge.
		double top = rootShape.box.getY() + rootShape.box.getHeight() + this.levelSpacing;
		if (this.alternating) {
			double centerX = rootShape.box.getX() + rootShape.box.getWidth() * 0.5D;
			double rightTop = top;
			double leftTop = top;
			boolean right = true;
			for (Edge edge = root.firstOut; edge != null; edge = edge.nextOut) {
				SubtreeShape childShape = (SubtreeShape) childShapes.getValue(edge.target);
				if (right) {
					// Right children get their left border at centreX + nodeSpacing/2, e.g. with
					// centre 100, spacing 20, child left 0 and top 50, the shift is (110, rightTop
					// - 50).
					childShape.translate(centerX + this.nodeSpacing * 0.5D - childShape.getLeft(), rightTop - childShape.getTop());
					rightTop = childShape.getBottom() + this.nodeSpacing;
				} else {
					// Left children get their right border at centreX - nodeSpacing/2, so the two
					// columns stay nodeSpacing apart.
					childShape.translate(centerX - this.nodeSpacing * 0.5D - childShape.getRight(), leftTop - childShape.getTop());
					leftTop = childShape.getBottom() + this.nodeSpacing;
				}
				right = !right;
				// down the node's centre line, then across into the child
				Bounds4 child = ((SubtreeShape) shapes.getValue(edge.target)).box;
				// The single bend at the node's centre x and the child box's middle height gives a
				// vertical drop, then a horizontal run into the child.
				BendList bends = graph.getEdgeLayout(edge);
				bends.clear();
				bends.addPoint(centerX, child.getY() + child.getHeight() * 0.5D);
				// In this mode both ports sit at the node centres.
				graph.setSourcePointRel(edge, new Point(0.0D, 0.0D));
				graph.setTargetPointRel(edge, new Point(0.0D, 0.0D));
				rootShape.copyBorderLinesFrom(childShape);
			}
			return rootShape;
		}
		double left = 0.0D;
		boolean first = true;
		for (Edge edge = root.firstOut; edge != null; edge = edge.nextOut) {
			SubtreeShape childShape = (SubtreeShape) childShapes.getValue(edge.target);
			// The first child keeps its x; each later one is shifted so its left border is
			// nodeSpacing past the previous right border, e.g. previous right 80, spacing 20,
			// child left 5 gives dx 95.
			double dx = first ? 0.0D : left - childShape.getLeft();
			// The vertical shift uses the child node's own box from shapes, so that node's top
			// lands on top.
			childShape.translate(dx, top - ((SubtreeShape) shapes.getValue(edge.target)).box.getY());
			left = childShape.getRight() + this.nodeSpacing;
			first = false;
		}
		// root.firstOut and lastOut are non-null here, because outDegree 0 returned earlier.
		Bounds4 firstChild = ((SubtreeShape) shapes.getValue(root.firstOut.target)).box;
		Bounds4 lastChild = ((SubtreeShape) shapes.getValue(root.lastOut.target)).box;
		double firstX = firstChild.getX() + firstChild.getWidth() * 0.5D;
		double lastX = lastChild.getX() + lastChild.getWidth() * 0.5D;
		// Example: first centre 50, last centre 250 and portFactor 0.5 give 150; portFactor 0 puts
		// the node over the first child.
		double centerX = firstX + this.portFactor * (lastX - firstX);
		// Only the x moves; the node keeps its height.
		rootShape.translate(centerX - (rootShape.box.getX() + rootShape.box.getWidth() * 0.5D), 0.0D);
		// Example: node bottom 30, levelSpacing 40 and sideFactor 0.3 put the bus at 42.
		double busY = rootShape.box.getY() + rootShape.box.getHeight() + this.levelSpacing * this.sideFactor;
		for (Edge edge = root.firstOut; edge != null; edge = edge.nextOut) {
			Bounds4 child = ((SubtreeShape) shapes.getValue(edge.target)).box;
			BendList bends = graph.getEdgeLayout(edge);
			// Old bends are cleared for every child, so outside orientation 1 the edges run
			// straight, with their ports left as they were.
			bends.clear();
			if (this.orientation == 1) {
				// Ports sit at the node's bottom centre and the child's top centre, relative to
				// the node centres.
				graph.setSourcePointRel(edge, new Point(0.0D, rootShape.box.getHeight() * 0.5D));
				graph.setTargetPointRel(edge, new Point(0.0D, -child.getHeight() * 0.5D));
				// Two bends take the edge down to the bus, along it, then down into the child.
				bends.addPoint(centerX, busY);
				bends.addPoint(child.getX() + child.getWidth() * 0.5D, busY);
			}
			rootShape.copyBorderLinesFrom((SubtreeShape) childShapes.getValue(edge.target));
		}
		return rootShape;
	}
}
