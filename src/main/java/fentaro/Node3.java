/*
 * Interface for one layer. Implementers supply the node list, reordering, kind, index and
 * membership changes; the default methods only forward to those under other names.
 */
package fentaro;

/**
 * One layer of a LayerList: the nodes it holds in their order, its edges and its kind.
 */
public interface Node3
{
	// The nodes of the layer, in order.
	NodeList getBorder();

	LinkedNodeList getLayerInfo();

	void setLayerInfo(LinkedNodeList nodes);

	PartitionRow getPosition();

	void setPosition(PartitionRow row);

	byte getKind();

	int getIndex();

	// Removes the layer from its list.
	void clearNode();

	void setEdge(Edge edge);

	// Appends the node to the layer.
	void setVertex(Node2 node);

	// Removes the node from the layer.
	void setVertexRef(Node2 node);

	/**
	 * add and addNode both append through setVertex.
	 */
	default void add(final Node2 node)
	{
		setVertex(node);
	}

	default void addNode(final Node2 node)
	{
		setVertex(node);
	}

	// Puts the layer's nodes into the order of the list (same nodes).
	default void setNodes(final LinkedNodeList nodes)
	{
		setLayerInfo(nodes);
	}

	/**
	 * A NodeList is a LinkedNodeList, so this reorders exactly as setNodes does.
	 */
	default void commitAll(final NodeList nodes)
	{
		setLayerInfo(nodes);
	}

	/**
	 * All six list getters below return the same getBorder() result.
	 */
	default NodeList nodes()
	{
		return getBorder();
	}

	default NodeList nodeList()
	{
		return getBorder();
	}

	default NodeList getContent()
	{
		return getBorder();
	}

	default NodeList toVector()
	{
		return getBorder();
	}

	default NodeList getNodes()
	{
		return getBorder();
	}

	default NodeList getNodeList()
	{
		return getBorder();
	}

	/**
	 * getType and getLayerType both return the kind byte.
	 */
	default byte getType()
	{
		return getKind();
	}

	default byte getLayerType()
	{
		return getKind();
	}
}
