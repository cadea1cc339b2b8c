package fentaro;

/**
 * Inserts bend nodes into the edges of a layered graph and rebuilds the edge paths from them
 * afterwards.
 */
public interface BendStrategy {

	/** Splits the edges that span more than one layer; ranks holds the layer of each node. */
	void insertBends(LayoutGraph graph, NodeMap ranks, NodeMap bendOwners);

	/** Splits one edge; returns the last bend node inserted. */
	Node2 insertBendsOnEdge(LayoutGraph graph, Edge edge, NodeMap ranks, NodeMap bendOwners);

	/** Replaces the chains of bend nodes by bends of the original edges. */
	void rebuildEdgePaths(LayoutGraph graph, NodeMap edgeMap);
}
