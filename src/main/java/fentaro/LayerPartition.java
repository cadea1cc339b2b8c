/*
 * Holds one layered copy as final fields, set once in the constructor; getNode looks ids up in
 * nodesById, and getLayer chains that lookup with the layers map, so an id gives a layer in one
 * step.
 */
package fentaro;

import java.util.Map;

/**
 * A copy of a layered graph as GraphPartitioner takes it: the graph with its node and edge ids,
 * the layer of each copied node, the number of layers, the copied input and output nodes, and
 * the maps from the ids to the copied nodes and edges.
 */
final class LayerPartition {
	final Object base;
	final Object key;
	final CachedGraph graph;
	final NodeMap layers;
	final int layerCount;
	final Node2[] inputs;
	final Node2[] outputs;
	final Map nodesById;
	final Map edgesById;

	LayerPartition(Object base, Object key, CachedGraph graph, NodeMap layers, int layerCount,
			Node2[] inputs, Node2[] outputs, Map nodesById, Map edgesById) {
		this.base = base;
		this.key = key;
		this.graph = graph;
		this.layers = layers;
		this.layerCount = layerCount;
		this.inputs = inputs;
		this.outputs = outputs;
		this.nodesById = nodesById;
		this.edgesById = edgesById;
	}

	/**
	 * The copied node with the given id, or null.
	 */
	Node2 getNode(Object id) {
		return (Node2) nodesById.get(id);
	}

	/**
	 * The layer of the copied node with the given id; -1 for an unknown id.
	 */
	int getLayer(Object id) {
		Node2 node = getNode(id);
		// An id missing from nodesById gives -1 before layers is read; for a known id the int
		// comes straight from layers, e.g. 3 for a node placed in layer 3.
		return node == null ? -1 : layers.getInt(node);
	}
}
