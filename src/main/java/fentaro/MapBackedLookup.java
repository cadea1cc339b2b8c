/*
 * Answers vertex lookups from a node map and edge lookups from a property store, casting each
 * stored value to NodeView or TileContext.
 */
package fentaro;

final class MapBackedLookup implements EdgeVertexMapper {
	public final TileContext getEdgeInfo(Edge edge) {
		return (TileContext)portMap.get(edge);
	}
	public final NodeView getVertexInfo(Node2 vertex) {
		return (NodeView)nodeMap.get(vertex);
	}
	
	public MapBackedLookup(NodeMap nodeMap, PropertyStore portMap) {
		this.nodeMap = nodeMap;
		this.portMap = portMap;
	}
	
	PropertyStore portMap;
	NodeMap nodeMap;
}
