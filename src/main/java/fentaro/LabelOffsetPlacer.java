/*
 * Adds an offset point at the node end of the edges around a node. The first incoming edge gets a
 * point prepended and each outgoing edge gets one appended. In mode 0 the point is always the zero
 * offset. In mode 1 a constraint is read for that edge end, and no point is added if it is marked
 * ignored. With no constraint, or a none constraint, the point is zero; otherwise it sits half the
 * node's height or width toward the top, right, bottom or left side. placeAlongX and placeAlongY
 * repeat the same logic for a single edge.
 */
package fentaro;

public final class LabelOffsetPlacer implements EdgeBendStrategy {
	public static final byte MODE_ZERO = 0;
	public static final byte MODE_ONE = 1;
	/**
	 * Starts at 0 and changes only through setMode, so mode 1 routing needs that setter.
	 */
	private byte mode = 0;

	public LabelOffsetPlacer() {
		this((byte) 0);
	}

	private LabelOffsetPlacer(byte mode) {
	}

	@Override
	public final void route(LayoutGraph graph, Node2 node) {
		if (node.firstIn != null) {
			// Only the first incoming edge is handled, since in a tree a node has at most that one
			// parent edge.
			Edge parentEdge = node.firstIn;
			Node2 owner = node;
			LayoutGraph layoutGraph = graph;
			LabelOffsetPlacer placer = this;
			BendList bends = layoutGraph.bendsOf(parentEdge);
			switch (placer.mode) {
				case 1:
					Constraint constraint;
					// The parent edge reads the constraint at its source end; a non-null
					// constraint marked ignored leaves the bend list untouched.
					if ((constraint = Constraint.forSource(layoutGraph, parentEdge)) == null || !constraint.ignored) {
						if (constraint == null || constraint.isNone()) {
							bends.prepend(Point.ZERO);
						} else {
							Bounds4 bounds = layoutGraph.boundsOf(owner);
							if (constraint.isTop()) {
								// For a node 40 high this prepends (0, -20), half the height in
								// negative y.
								bends.prepend(new Point(0.0D, -bounds.getHeight() * 0.5D));
							} else if (constraint.isRight()) {
								bends.prepend(new Point(bounds.getWidth() * 0.5D, 0.0D));
							} else if (constraint.isBottom()) {
								bends.prepend(new Point(0.0D, bounds.getHeight() * 0.5D));
							} else {
								// Any constraint that is not none, top, right or bottom falls to
								// this branch and gets the left offset, for example (-30, 0) for
								// width 60.
								bends.prepend(new Point(-bounds.getWidth() * 0.5D, 0.0D));
							}
						}
					}
					break;
				default:
					bends.prepend(Point.ZERO);
			}
		}

		for (Edge edge = node.firstOut; edge != null; edge = edge.nextOut) {
			Edge outEdge = edge;
			Node2 owner = node;
			LayoutGraph layoutGraph = graph;
			LabelOffsetPlacer placer = this;
			BendList bends = layoutGraph.bendsOf(outEdge);
			switch (placer.mode) {
				case 1:
					Constraint constraint;
					// Outgoing edges use the constraint at the target end and append, so their
					// point comes after any existing bends.
					if ((constraint = Constraint.forTarget(layoutGraph, outEdge)) == null || !constraint.ignored) {
						if (constraint == null || constraint.isNone()) {
							bends.append(Point.ZERO);
						} else {
							Bounds4 bounds = layoutGraph.boundsOf(owner);
							if (constraint.isTop()) {
								bends.append(new Point(0.0D, -bounds.getHeight() * 0.5D));
							} else if (constraint.isRight()) {
								bends.append(new Point(bounds.getWidth() * 0.5D, 0.0D));
							} else if (constraint.isBottom()) {
								bends.append(new Point(0.0D, bounds.getHeight() * 0.5D));
							} else {
								bends.append(new Point(-bounds.getWidth() * 0.5D, 0.0D));
							}
						}
					}
					break;
				default:
					bends.append(Point.ZERO);
			}
		}

	}

	private void placeAlongX(LayoutGraph graph, Node2 node, Edge edge) {
		BendList bends = graph.bendsOf(edge);
		switch (this.mode) {
			case 1:
				Constraint constraint;
				// The same as the parent-edge branch of route, with early returns instead of
				// nested else branches.
				if ((constraint = Constraint.forSource(graph, edge)) == null || !constraint.ignored) {
					if (constraint == null || constraint.isNone()) {
						bends.prepend(Point.ZERO);
						return;
					}

					Bounds4 bounds = graph.boundsOf(node);
					if (constraint.isTop()) {
						bends.prepend(new Point(0.0D, -bounds.getHeight() * 0.5D));
						return;
					}

					if (constraint.isRight()) {
						bends.prepend(new Point(bounds.getWidth() * 0.5D, 0.0D));
						return;
					}

					if (constraint.isBottom()) {
						bends.prepend(new Point(0.0D, bounds.getHeight() * 0.5D));
						return;
					}

					bends.prepend(new Point(-bounds.getWidth() * 0.5D, 0.0D));
				}

				return;
			default:
				bends.prepend(Point.ZERO);
		}
	}

	private void placeAlongY(LayoutGraph graph, Node2 node, Edge edge) {
		BendList bends = graph.bendsOf(edge);
		switch (this.mode) {
			case 1:
				Constraint constraint;
				// The same as the outgoing-edge branch of route, reading the target-end
				// constraint.
				if ((constraint = Constraint.forTarget(graph, edge)) == null || !constraint.ignored) {
					if (constraint == null || constraint.isNone()) {
						bends.append(Point.ZERO);
						return;
					}

					Bounds4 bounds = graph.boundsOf(node);
					if (constraint.isTop()) {
						bends.append(new Point(0.0D, -bounds.getHeight() * 0.5D));
						return;
					}

					if (constraint.isRight()) {
						bends.append(new Point(bounds.getWidth() * 0.5D, 0.0D));
						return;
					}

					if (constraint.isBottom()) {
						bends.append(new Point(0.0D, bounds.getHeight() * 0.5D));
						return;
					}

					bends.append(new Point(-bounds.getWidth() * 0.5D, 0.0D));
				}

				return;
			default:
				bends.append(Point.ZERO);
		}
	}

	private static Constraint resolveCoordinateX(LayoutGraph graph, Edge edge) {
		return Constraint.forTarget(graph, edge);
	}

	private static Constraint resolveCoordinateY(LayoutGraph graph, Edge edge) {
		return Constraint.forSource(graph, edge);
	}

	private byte getMode() {
		return this.mode;
	}

	private void setMode(byte mode) {
		this.mode = mode;
	}
}
