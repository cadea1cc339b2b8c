/*
 * Resolves a vertex or edge to its layout record by looking it up in the supplied map or property
 * store and casting the result.
 */
package fentaro;

final class LookupAdapter implements EdgeVertexMapper {
	NodeMap nodes;
	PropertyStore edges;
	public LookupAdapter(NodeMap m, PropertyStore e) {
		super();
		this.nodes = m;
		this.edges = e;
	}
	@Override
	public final TileContext getEdgeInfo(final Edge edge) {
		return (TileContext)this.edges.get(edge);
	}
	@Override
	public final NodeView getVertexInfo(final Node2 vertex) {
		return (NodeView)this.nodes.get(vertex);
	}
}
