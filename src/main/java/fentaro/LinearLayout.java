/*
 * Lays out a subtree without moving any child itself. Each child's subtree is laid out, merged
 * into the root box, and given a compactor run in pass 0 after its bend lines are refreshed. A
 * node with a parent then gets its port adjusted by label side. createPlacement returns a
 * LinearPlacement that gives this layout to every node below the root.
 */
package fentaro;

public final class LinearLayout extends AbstractTreeLayout {
	public LinearLayout() {
		super(LayoutOption.DEFAULT);
	}

	@Override
	protected final byte defaultOrientation() {
		return -2;
	}

	@Override
	protected final Box layoutSubtree(Node2 root, byte labelSide) {
		Box rootBox = this.boxOf(root);
		Box childBox;
		SubtreeConnector compactor;
		if (root.degree() == 0) {
			this.applyLabelSide(root, labelSide, rootBox);
			return rootBox;
		} else {
			Edge edge;
			// Children are visited in the edge cursor's order. Each child box joins the root box
			// before its compactor runs.
			for (EdgeCursor cursor = root.edgeCursor();
					cursor.hasNext();
					cursor.advance()) {
				childBox = this.layoutOf((edge = cursor.current()).target);
				rootBox.include(childBox);
				(compactor = this.compactorFor(edge, childBox)).setPass(0);
				childBox.extent.updateBendLines();
				compactor.run();
			}

			this.applyLabelSide(root, labelSide, rootBox);
			return rootBox;
		}
	}

	private void applyLabelSide(Node2 node, byte labelSide, Box box) {
		// Nodes without an incoming edge get no adjustment and no bend-line refresh.
		if (node.firstIn != null) {
			Constraint constraint = this.constraintOf(node);
			PortAdjuster adjuster = this.adjusterFor(node, box);
			switch (labelSide) {
				case 0:
					switch (constraint.sides) {
						// Sides 2 falls through, resetting and then aligning right. This is the
						// reverse of ChainLayout2, where sides 2 aligns left.
						case 2:
							adjuster.reset();
						case 8:
							adjuster.alignRight(0);
							break;
						case 4:
							adjuster.alignLeft(0);
					}

					adjuster.placeBelow(1);
					break;
				case 1:
					switch (constraint.sides) {
						case 1:
							adjuster.placeAbove(1);
							break;
						case 2:
							adjuster.reset();
							break;
						case 8:
							adjuster.alignRight(0);
							adjuster.placeAbove(1);
					}

					adjuster.placeOuter(1);
					break;
				case 2:
					switch (constraint.sides) {
						// Sides 1 falls through into case 8, so it places above on index 0 and
						// then aligns right on index 1.
						case 1:
							adjuster.placeAbove(0);
						case 8:
							adjuster.alignRight(1);
							break;
						case 4:
							adjuster.alignLeft(0);
					}

					adjuster.finish();
					break;
				case 3:
					switch (constraint.sides) {
						case 1:
							adjuster.placeAbove(0);
							break;
						case 2:
							adjuster.reset();
							break;
						case 4:
							adjuster.alignLeft(0);
							adjuster.placeAbove(1);
					}

					adjuster.placeInner(1);
			}

			box.extent.updateBendLines();
		}

	}

	@Override
	public final LayoutResult createPlacement(LayoutContext2 context, LayoutGraph graph, Node2 root) {
		return new LinearPlacement(this, root);
	}
}
