/*
 * Hands the label layouts attached to an edge to the parts that replace it, keyed in the shared
 * edgeData store. routeEdges walks the given edges, and for each one with a non-empty label group
 * and a payload of parts it may first drop locked parts. One part takes the whole group. With two
 * parts, left goes to the first and center plus right to the second. With more parts, left goes to
 * the first, right to the last and center to the middle. The target of the first arc found is kept
 * as anchor.
 */
package fentaro;

import java.util.ArrayList;
import java.util.Iterator;

public final class PortAssigner extends PortAssignmentBase implements LayoutAlgorithm {

	public PortAssigner(PropertyStore edgeMapping) {
		edgeData = edgeMapping;
	}

	@Override
	public final void layout(Flags2 servant) {
		layoutContext = servant;
	}

	private static void noOp() {
		return;
	}

	private void routeEdges(MeshAttributes graph, Flags2 servant, EdgeList dests) {
		layoutContext = servant;
		layoutGraph = layoutContext.getLayoutGraph();
		// Fresh scratch data is stored under key, and anchor is cleared before the walk.
		scratch = layoutGraph.newScratch();
		anchor = null;
		layoutGraph.setData(key, scratch);
		EdgeCursor ec = dests.cursor();

		while (ec.hasCurrent()) {
			Edge current = ec.current();
			EdgeList movable;
			ArrayList group;

			group = (ArrayList)edgeData.get(current);

			if ((group != null) && !group.isEmpty()) {
				movable = graph.getPayload(current);

				if (movable != null) {
					// For marked edges, locked parts are removed from the payload list itself,
					// because destEdges and movable refer to the same list.
					if (graph.getData(current).marked) {
						MeshAttributes sourceGraph = graph;
						EdgeList destEdges = movable;
						EdgeCursor ec2 = movable.cursor();

						while (ec2.hasCurrent()) {
							Edge edge1 = ec2.current();
							if (sourceGraph.isLocked(edge1)) {
								destEdges.removeCursor(ec2);
							}
							ec2.advance();
						}
					}

					Edge[] allDestEdges = movable.toVector();
					Edge parentEdge = current;
					PortAssigner outerFlip = this;
					// Performs the same distribution as distributeEdges, inline.
					group = (ArrayList)edgeData.get(parentEdge);

					if ((group != null) && !group.isEmpty()
							&& allDestEdges.length != 0) {
						if (allDestEdges.length == 1) {
							outerFlip.edgeData.put(
									allDestEdges[0], group);
						}
						else {
							ArrayList left = new ArrayList();
							ArrayList center = new ArrayList();
							ArrayList right = new ArrayList();

							Iterator i5 = group.iterator();
							while (i5.hasNext()) {
								EdgeLabelLayout layout = (EdgeLabelLayout)
										i5.next();

								// The low three bits hold the side:
								// 1 is left, 2 is right
								int side = layout.side & 7;

								if (side == 1) {
									left.add(layout);
								}
								else if (side == 2) {
									right.add(layout);
								}
								else {
									center.add(layout);
								}
							}

							if (allDestEdges.length == 2) {
								outerFlip.edgeData.put(
										allDestEdges[0], left);
								center.addAll(right);
								outerFlip.edgeData.put(
										allDestEdges[1], center);
							}
							else {
								Edge target1 = allDestEdges[0];
								Edge target3 =
									allDestEdges[allDestEdges.length - 1];
								final int limit = allDestEdges.length;
								// The middle index is (n+1)/2 - 1, so 3 and 4 parts give index 1
								// and 5 parts give 2; parts other than the first, middle and last
								// get no entry.
								Edge target2 =
									allDestEdges[((limit + 1)/2) - 1];

								outerFlip.edgeData.put(target1, left);
								outerFlip.edgeData.put(target3, right);
								outerFlip.edgeData.put(target2, center);
							}
						}
					}
				}

				Arc[] tmp2;
				// anchor is set at most once per call, from the first edge whose arcsOf result is
				// non-empty.
				if (anchor == null
						&& (tmp2 = layoutGraph.arcsOf((Object) current)) != null
						&& tmp2.length > 0) {
					Arc arc = tmp2[0];
					anchor = arc.getTarget();
				}
			}
			ec.advance();
		} // end while

		layout(servant);
	}

	/**
	 * Removes locked edges from dests in place.
	 */
	private static void removeMovable(EdgeList dests, MeshAttributes graph) {
		EdgeCursor ec = dests.cursor();
		while (ec.hasCurrent()) {
			Edge edge = ec.current();
			if (graph.isLocked(edge)) {
				dests.removeCursor(ec);
			}
			ec.advance();
		}
	}

	/**
	 * Does nothing when the group is null or empty or when there are no targets. The lists are not
	 * copied: a single target receives the very group object of parentEdge.
	 */
	private void distributeEdges(Edge parentEdge, Edge[] targetEdges) {
		ArrayList group;

		group = (ArrayList)edgeData.get(parentEdge);

		if ((group == null) || group.isEmpty()) {
		}
		else {
			if (targetEdges.length == 0) {
			}
			else {
				if (targetEdges.length == 1) {
					edgeData.put(targetEdges[0], group);
				}
				else {
					ArrayList left = new ArrayList();
					ArrayList center = new ArrayList();
					ArrayList right = new ArrayList();

					Iterator i5 = group.iterator();
					while (i5.hasNext()) {
						EdgeLabelLayout layout = (EdgeLabelLayout)
								i5.next();

						// The low three bits hold the side:
						// 1 is left, 2 is right
						int side = layout.side & 7;

						if (side == 1) {
							left.add(layout);
						}
						else if (side == 2) {
							right.add(layout);
						}
						else {
							center.add(layout);
						}
					}

					if (targetEdges.length == 2) {
						edgeData.put(targetEdges[0], left);
						center.addAll(right);
						edgeData.put(targetEdges[1], center);
					}
					else {
						Edge target1 = targetEdges[0];
						Edge target3 =
							targetEdges[targetEdges.length - 1];
						final int limit = targetEdges.length;
						Edge target2 =
							targetEdges[((limit + 1)/2) - 1];

						edgeData.put(target1, left);
						edgeData.put(target3, right);
						edgeData.put(target2, center);
					} // end if-elseif-else
				} // end if-else
			} // end if-elseif-else
		} // end if-else
	}
}
