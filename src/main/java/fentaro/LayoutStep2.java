/*
 * Interface of the coordinate step: the setters pass in the spacings and the chain node map, and
 * layout places the nodes of the ordered layers, whose membership is read through layerIds.
 */
package fentaro;

/**
 * Coordinate step of the layered layout: given the nodes of each layer in their final order, it
 * assigns the node coordinates, keeping the set spacings between nodes, edges and layers.
 */
public interface LayoutStep2
{
	/**
	 * Places the nodes of layers, one list per layer in sequence order; layerIds maps each node to
	 * its layer.
	 */
	void layout(LayoutGraph graph, NodeList[] layers, PropertyReader layerIds);

	/**
	 * The map that marks the helper nodes of long edges (chain nodes).
	 */
	void setConstraints(NodeMap constraints);

	void setNodeSpacing(double spacing);

	void setEdgeSpacing(double spacing);

	void setLayerSpacing(double spacing);

	void setOffset(double spacing);
}
