/*
 * Visits each edge once with a cursor; ends marked fixed keep their points so their constraints
 * survive.
 */
package fentaro;

/**
 * Clears what an earlier layout left on the edges: their bends go, and their ends that are not
 * fixed move to the node centers, so the edges run straight between the nodes.
 */
public final class DefaultPreStage implements Filter {

	@Override
	public boolean canLayout(final LayoutGraph graph) {
		return true;
	}

	@Override
	public void doLayout(final LayoutGraph graph) {
		for (EdgeCursor c = graph.edges.cursor(); c.hasCurrent(); c.advance()) {
			final Edge edge = c.current();
			GraphLayoutUtils.resetEdgeSides(graph, edge, false);
			if (!Constraint.isSourceFixed(graph, edge)) {
				// Point.ZERO is the zero offset from the node center, so the end sits at the
				// center.
				graph.setSourcePoint(edge, Point.ZERO);
			}
			if (!Constraint.isTargetFixed(graph, edge)) {
				graph.setTargetPoint(edge, Point.ZERO);
			}
		}
	}
}
