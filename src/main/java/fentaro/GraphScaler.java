/*
 * Multiplies every node center and bend point by scale about the origin, leaving sizes untouched;
 * with scale 2 a center at (10, 5) moves to (20, 10).
 */
package fentaro;

/**
 * Scales a layout about the origin: node centers and edge bends are multiplied by the scale
 * factor. Node sizes and port offsets stay as they are. With enabled off, only the nodes move and
 * the bends of the edges are dropped.
 */
final class GraphScaler {
	double scale = 1.0;
	boolean enabled = true;

	public GraphScaler() {
	}

	public final void setScale(double scale) {
		this.scale = scale;
	}

	public final void apply(LayoutGraph graph) {
		Node2[] nodes = graph.getNodeArray();
		for (int i = 0; i < nodes.length; i++) {
			graph.setCenter(nodes[i], graph.getCenterX(nodes[i]) * scale, graph.getCenterY(nodes[i]) * scale);
		}
		Edge[] edges = graph.getEdgeArray();
		for (int i = 0; i < edges.length; i++) {
			BendList bends = graph.getEdgeLayout(edges[i]);
			// With enabled off, bends are cleared rather than scaled, so each edge keeps none.
			if (!enabled) {
				bends.clear();
				continue;
			}
			for (int j = 0; j < bends.size(); j++) {
				Point p = bends.getPoint(j);
				bends.setPoint(j, p.x * scale, p.y * scale);
			}
		}
	}
}
