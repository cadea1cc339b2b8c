/*
 * Lays out a node's subtree by chaining its children around a shared baseline and contour. A leaf
 * only gets its label-side adjustment. Otherwise the root box is centered on the baseline and the
 * first child is attached and compacted. The remaining children are then taken two at a time: the
 * second of each pair is attached to the baseline and contour, and the first is placed at an
 * anchor between its neighbours. Every child box is merged into the first child's box, and the
 * range of the children's end X values sets the root's bounds before the label side is applied.
 */
package fentaro;

public final class ChainLayout2 extends AbstractTreeLayout {
	/**
	 * Starts as Spacer.DEFAULT and changes only through setSpacingPolicy; layoutSubtree applies it
	 * to the root box after all children are placed.
	 */
	private Spacer spacingPolicy;

	public ChainLayout2() {
		this(LayoutOption.DEFAULT);
	}

	private ChainLayout2(LayoutOption option) {
		super(option);
		this.spacingPolicy = Spacer.DEFAULT;
	}

	@Override
	protected final byte defaultOrientation() {
		return 0;
	}

	@Override
	protected final Box layoutSubtree(Node2 root, byte labelSide) {
		Box rootBox = this.boxOf(root);
		if (root.degree() == 0) {
			this.applyLabelSide(root, labelSide, rootBox);
			return rootBox;
		} else {
			// These intervals start at 0 and are shared by every child: baseline sets where
			// children attach, contour grows as children are added, and spanEnd is the common span
			// end.
			Interval baseline = new Interval(0.0D);
			Interval contour = new Interval(0.0D);
			Interval spanEnd = new Interval(baseline.getEnd());
			double spacing = this.spacing;
			rootBox.place(Direction.CENTER, baseline, spacing);
			rootBox.normalize();
			Edge firstEdge = root.firstOut;
			Box firstBox = this.layoutOf(firstEdge.target);
			firstBox.extent.updateBendLines();
			// The first child is attached with half the spacing on each side, to the baseline at
			// its start and the contour at its end, before its compactor runs in pass 0.
			firstBox.attachStart(baseline, this.spacing / 2.0D);
			firstBox.attachEnd(contour, this.spacing / 2.0D);
			SubtreeConnector firstCompactor;
			(firstCompactor = this.compactorFor(firstEdge, firstBox)).setPass(0);
			firstCompactor.run();
			// Comparing with the extreme doubles just seeds minX and maxX with the first child's
			// end X; later children widen the range.
			double minX = Math.min(Double.MAX_VALUE, firstBox.extent.getEndX());
			double maxX = Math.max(-1.7976931348623157E308D, firstBox.extent.getEndX());
			// The first child's compactor position is kept as the third argument of the root
			// bounds.
			double position = firstCompactor.result.position;
			firstBox.extent.updateBendLines();
			firstBox.setSpanStart(contour);
			firstBox.setSpanEnd(spanEnd);
			Box previousBox = firstBox;

			// The remaining children are handled two at a time.
			Edge current = root.firstOut;
			Edge edge;
			// Children 2 and 3 form the first pair, 4 and 5 the next, and so on. With an even
			// child count the last pair has no next box, and the loop then ends because current
			// becomes null.
			while (current != null && (edge = current.nextOut) != null) {
				Edge nextEdge = edge.nextOut;
				Box edgeBox = this.layoutOf(edge.target);
				Box nextBox = null;
				if (nextEdge != null) {
					nextBox = this.layoutOf(nextEdge.target);
				}

				Interval anchor;
				if (nextBox != null) {
					nextBox.attachStart(baseline, this.spacing / 2.0D);
					// With a following child, the anchor takes the lower of the two neighbour
					// anchors; for example, anchors 10 and 25 give 25. Without one, only the
					// previous box counts.
					anchor = new Interval(Math.max(previousBox.getAnchorY(), nextBox.getAnchorY()));
				} else {
					anchor = new Interval(previousBox.getAnchorY());
				}

				edgeBox.attachStart(anchor, this.spacing / 2.0D);
				double spanGap = contour.gapTo(edgeBox.spanAt(3));
				double anchorGap = contour.gapTo(
						new Interval(baseline.getEnd(), anchor.getEnd(), edgeBox.extent.getEndX()));
				// The child moves left by the smaller of the two gaps, less half the spacing. For
				// example, gaps 40 and 30 with spacing 10 move it by 25.
				edgeBox.translate(-(Math.min(spanGap, anchorGap) - this.spacing / 2.0D), 0.0D);
				// The contour is extended before the next child is attached to it, so that child
				// is placed against the space this child now covers.
				contour.extend(baseline.getEnd(), anchor.getEnd(), edgeBox.extent.getEndX());
				if (nextBox != null) {
					nextBox.attachEnd(contour, this.spacing / 2.0D);
					SubtreeConnector nextCompactor;
					(nextCompactor = this.compactorFor(nextEdge, nextBox)).setPass(0);
					nextCompactor.run();
					minX = Math.min(minX, nextBox.extent.getEndX());
					maxX = Math.max(maxX, nextBox.extent.getEndX());
					nextBox.extent.updateBendLines();
					nextBox.setSpanStart(contour);
					nextBox.setSpanEnd(spanEnd);
					firstBox.include(nextBox);
				}

				SubtreeConnector edgeCompactor;
				(edgeCompactor = this.compactorFor(edge, edgeBox)).setPass(0);
				edgeCompactor.run();
				minX = Math.min(minX, edgeBox.extent.getEndX());
				maxX = Math.max(maxX, edgeBox.extent.getEndX());
				edgeBox.extent.updateBendLines();
				edgeBox.setSpanEnd(spanEnd);
				edgeBox.setSpanStart(contour);
				firstBox.include(edgeBox);
				current = nextEdge;
				previousBox = nextBox;
			}

			// Runs only after every child is placed. The bounds then cover both the children's end
			// X range and the root's own left and right edges.
			this.spacingPolicy.apply(rootBox, this.nodes, this.spacing / 2.0D);
			minX = Math.min(minX, rootBox.extent.getLeft());
			maxX = Math.max(maxX, rootBox.extent.getRight());
			rootBox.setBounds(new Interval(minX, maxX, position));
			rootBox.include(firstBox);
			this.applyLabelSide(root, labelSide, rootBox);
			return rootBox;
		}
	}

	/**
	 * Acts only on a node with an incoming edge; other nodes just get their bend lines refreshed.
	 */
	private void applyLabelSide(Node2 node, byte labelSide, Box box) {
		PortAdjuster adjuster = this.adjusterFor(node, box);
		box.extent.updateBendLines();
		if (node.firstIn != null) {
			Constraint constraint = this.constraintOf(node);
			switch (labelSide) {
				case 0:
					// Sides 2 falls through into the case 4 branch, so it resets and then aligns
					// left. Other sides values skip alignment.
					switch (constraint.sides) {
						case 2:
							adjuster.reset();
						case 4:
							adjuster.alignLeft(0);
							break;
						case 8:
							adjuster.alignRight(0);
					}

					adjuster.placeBelow(1);
					break;
				case 1:
					switch (constraint.sides) {
						case 2:
							adjuster.reset();
						case 4:
							adjuster.alignLeft(0);
							break;
						case 8:
							adjuster.alignRight(0);
					}

					adjuster.placeAbove(0);
					adjuster.placeOuter(1);
					break;
				case 2:
					// A sides value with no case takes default, placing above and aligning right
					// on index 1.
					switch (constraint.sides) {
						case 2:
							adjuster.reset();
						case 4:
							adjuster.alignLeft(0);
							adjuster.placeAbove(0);
							adjuster.alignLeft(1);
							break;
						case 8:
							adjuster.alignRight(0);
							adjuster.placeAbove(0);
							adjuster.alignRight(1);
							break;
						default:
							adjuster.placeAbove(0);
							adjuster.alignRight(1);
					}

					adjuster.finish();
					break;
				case 3:
					// Sides 2 resets and falls into default, so it aligns right like any unlisted
					// value, while case 4 aligns left instead.
					switch (constraint.sides) {
						case 1:
							adjuster.placeAbove(0);
							break;
						case 2:
							adjuster.reset();
						default:
							adjuster.alignRight(0);
							adjuster.placeAbove(0);
							break;
						case 4:
							adjuster.alignLeft(0);
							adjuster.placeAbove(0);
					}

					adjuster.placeInner(1);
			}

			// A labelSide outside 0 to 3 changes nothing, but the bend lines are still refreshed.
			box.extent.updateBendLines();
		}

	}

	private Spacer getSpacingPolicy() {
		return this.spacingPolicy;
	}

	private void setSpacingPolicy(Spacer spacingPolicy) {
		this.spacingPolicy = spacingPolicy;
	}
}
