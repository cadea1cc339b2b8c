/*
 * doLayout visits nodes in getNodeArray order and moves each one in place, so later nodes average
 * over, and must stay clear of, the new centres of earlier ones.
 */
package fentaro;

/**
 * Moves every node with neighbours the given ratio of the way to the mean center of its
 * neighbours, where its box then stays clear of all other nodes; otherwise it stays.
 */
public final class RatioPostStage implements Filter {

	double ratio;

	@Override
	public boolean canLayout(final LayoutGraph graph) {
		return true;
	}

	@Override
	public void doLayout(final LayoutGraph graph) {
		final Node2[] nodes = graph.getNodeArray();
		for (int i = 0; i < nodes.length; i++) {
			final Node2 v = nodes[i];
			double x = 0, y = 0;
			int count = 0;
			// Self-loops are skipped, and a neighbour joined by several edges is counted once per
			// edge, so it pulls harder.
			for (EdgeCursor c = v.edges(); c.hasCurrent(); c.advance()) {
				final Node2 w = c.current().opposite(v);
				if (w != v) {
					x += graph.getCenterX(w);
					y += graph.getCenterY(w);
					count++;
				}
			}
			if (count == 0) {
				continue;
			}
			final double cx = graph.getCenterX(v), cy = graph.getCenterY(v);
			// Example: ratio 0.5, centre x 0 and mean neighbour x 10 give a new x of 5; ratio 0,
			// the field's default, leaves the node in place.
			final double nx = cx + ratio * (x / count - cx), ny = cy + ratio * (y / count - cy);
			final double w = graph.getWidth(v), h = graph.getHeight(v);
			if (isClear(graph, nodes, v, nx - w / 2, ny - h / 2, w, h)) {
				graph.setCenter(v, nx, ny);
			}
		}
	}

	private static boolean isClear(final LayoutGraph graph, final Node2[] nodes, final Node2 self, final double x, final double y,
			final double w, final double h) {
		for (int i = 0; i < nodes.length; i++) {
			if (nodes[i] != self) {
				final Bounds4 b = graph.getNodeLayout(nodes[i]);
				// The comparisons are strict, so boxes that only touch at an edge count as clear.
				if (x < b.getX() + b.getWidth() && b.getX() < x + w && y < b.getY() + b.getHeight() && b.getY() < y + h) {
					return false;
				}
			}
		}
		return true;
	}
}
