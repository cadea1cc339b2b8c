package fentaro;

import java.util.Comparator;

public final class ColumnLayoutStrategy implements Arrangeable {
	private double verticalGap = 30.0D;
	private double horizontalGap = 30.0D;

	private double getVerticalGap() {
		return this.verticalGap;
	}

	private void setVerticalGap(double verticalGap) {
		this.verticalGap = verticalGap;
	}

	private double getHorizontalGap() {
		return this.horizontalGap;
	}

	private void setHorizontalGap(double horizontalGap) {
		this.horizontalGap = horizontalGap;
	}

	@Override
	public final void fillEdges(Node2 node, PropertyMap map) {
		for (Edge edge = node.firstOut; edge != null; edge = edge.nextOut) {
			map.put(edge.target, 0);
		}

	}

	private static Comparator createComparator() {
		return new ChildOrderComparator2();
	}

	@Override
	public final SubtreeShape arrange(PropertyReader shapes, PropertyReader childShapes, LayoutGraph graph, Node2 root,
			byte labelSide) {
		SubtreeShape rootShape = (SubtreeShape) shapes.getValue(root);
		if (root.outDegree == 0) {
			return rootShape;
		} else {
			Interval baseline = new Interval(0.0D);
			Interval contour = new Interval(0.0D);
			double gap = this.horizontalGap;
			// Starts at the largest double, so the first child's top always replaces it.
			double minTop = 1.7976931348623157E308D;

			double dx;
			double dy;
			for (Edge edge = root.firstOut; edge != null; edge = edge.nextOut) {
				Node2 child = edge.target;
				LinkedNodeList bends = new LinkedNodeList();
				// Each edge gets a new empty bend list before its route is rebuilt.
				graph.setBends(edge, bends);
				SubtreeShape childShape;
				dy = (childShape = (SubtreeShape) childShapes.getValue(child)).borderLines[2].gapTo(baseline);
				childShape.translate(0.0D, dy);

				// Shift the child left until it touches the contour of the previous children.
				dx = Math.min(contour.gapTo(childShape.borderLines[3]), childShape.getEndX() - contour.getMaxValue());
				// Subtracting the gap leaves horizontalGap between this child and the contour. For
				// example, a gap of 70 to the contour with gap 30 moves the child left by 40.
				childShape.translate(-(dx - gap), 0.0D);

				contour.merge(childShape.borderLines[1], true, false);
				contour.merge(new Interval(-1.7976931348623157E308D, 20.0D, childShape.getEndX()), true, false);
				minTop = Math.min(minTop, childShape.getTop());
			}

			// Centers the root over the row. For example, a contour maximum of 170 with gap 30
			// gives a center of 100, less the root's current X.
			dx = (contour.getMaxValue() + gap) * 0.5D - graph.getX(root);
			// Puts the root's bottom verticalGap above the highest child. For example, minTop 200,
			// bottom 50 and gap 30 give dy 120, so the bottom lands at 170.
			dy = minTop - rootShape.getBottom() - this.verticalGap;
			rootShape.translate(dx, dy);
			// With minTop 200 and verticalGap 30 the bends sit at 185, midway between the root and
			// the children.
			double bendY = minTop - this.verticalGap * 0.5D;

			for (Edge edge = root.firstOut; edge != null; edge = edge.nextOut) {
				SubtreeShape childShape = (SubtreeShape) childShapes.getValue(edge.target);
				SubtreeShape shape = childShape;
				// Each route has two bends: straight up from the child end to bendY, then across
				// to the edge's absolute source X at the same height.
				childShape.setSegmentBorders(childShape.getEndX(), shape.getEndY(), shape.getEndX(), bendY);
				shape.addBendPoint(shape.getEndX(), bendY);
				shape.setSegmentBorders(shape.getEndX(), shape.getEndY(), graph.getSourcePointAbs(edge).x, bendY);
				shape.addBendPoint(graph.getSourcePointAbs(edge).x, bendY);
				shape.copyBendsTo(graph.bendsOf(edge));
				// Border lines from each child are copied into the root shape, which is the shape
				// returned.
				rootShape.copyBorderLinesFrom(shape);
			}

			if (root.inDegree > 0) {
				// Only label sides 1 to 3 add bends for the root's own incoming connection; 0 and
				// any other value add none.
				switch (labelSide) {
					case 1:
						rootShape.addBendPoint(rootShape.getEndX(), rootShape.getTop() - this.horizontalGap);
						rootShape.addBendPoint(rootShape.getRight(), rootShape.getEndY());
						rootShape.updateBendLines();
						break;
					case 2:
						rootShape.addBendPoint(rootShape.getEndX(), rootShape.getTop() - this.horizontalGap);
						rootShape.addBendPoint(rootShape.getLeft() - this.horizontalGap, rootShape.getEndY());
						rootShape.addBendPoint(rootShape.getEndX(), rootShape.getBottom());
						rootShape.updateBendLines();
						break;
					case 3:
						rootShape.addBendPoint(rootShape.getEndX(), rootShape.getTop() - this.horizontalGap);
						rootShape.addBendPoint(rootShape.getLeft(), rootShape.getEndY());
						rootShape.updateBendLines();
				}
			}

			return rootShape;
		}
	}

	@Override
	public final LayoutResult createPlacement(LayoutContext2 context, LayoutGraph graph, Node2 root) {
		return null;
	}
}
