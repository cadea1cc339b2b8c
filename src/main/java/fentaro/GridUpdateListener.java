package fentaro;

public final class GridUpdateListener
		implements GraphEventListener {
	private CellGrid grid;

	public GridUpdateListener(CellGrid grid) {
		this.grid = grid;
	}

	@Override
	public final void handleEvent(GraphEvent event) {
		// event types that put the node into the grid
		if ((event.type == 0) || (event.type == 6)) {
			Node2 node = (Node2) event.data;
			// Bounds are read when the event arrives, and node.graph must be a LayoutGraph or the
			// cast throws.
			LayoutGraph layoutGraph = (LayoutGraph) node.graph;
			grid.addNode(node, layoutGraph.getBounds(node));
		}
		// event type that takes the node out of the grid
		if (event.type == 2) {
			Node2 node = (Node2) event.data;
			// Removal uses the current bounds, so they must still match the ones used when the
			// node was added.
			LayoutGraph layoutGraph = (LayoutGraph) node.graph;
			grid.removeNode(node, layoutGraph.getBounds(node));
		}
	}
}
