/*
 * Copies the graph passed to the list-building layout into a new CachedGraph, linking originals to
 * copies through their node and edge ids. It stores that copy as a LayerPartition in the registry
 * under the current key, along with the layer numbers, the copied input and output nodes and the
 * id-to-copy maps. It then returns the original nodes grouped by layer. Input and output lists
 * come from the inherited StackMerger fields, and the other stage methods only call the empty
 * process or finish the context.
 */
package fentaro;

import java.util.HashMap;
import java.util.Map;

final class GraphPartitioner extends StackMerger implements PartitionAware {
	final LayoutContext layoutContext;
	PartitionRegistry registry;
	/**
	 * Registry key for the partition built by each layout call; a second call with the same key
	 * replaces the stored partition.
	 */
	Object key;
	public GraphPartitioner(LayoutContext context, PartitionRegistry registry) {
		super(context);
		this.layoutContext = context;
		this.registry = registry;
	}

	@Override
	public final NodeList[] layout(LayoutGraph graph, NodeMap layers, int layerCount) {
		PartitionRegistry registry = this.registry;
		Object key = this.key;
		NodeList inputs = this.inputs;
		NodeList outputs = this.outputs;
		PropertyReader nodeIds = this.layoutContext.properties
				.get(PartitionAware.NODE_KEY);
		PropertyReader edgeIds = this.layoutContext.properties
				.get(PartitionAware.ARC_KEY);
		PropertyReader sourcePorts = this.layoutContext.properties
				.get(PortConstraintKeys.sourcePortConstraintKey);
		PropertyReader targetPorts = this.layoutContext.properties
				.get(PortConstraintKeys.targetPortConstraintKey);
		this.layoutContext.properties
				.get(PortConstraintKeys.sourceGroupIdKey);
		this.layoutContext.properties
				.get(PortConstraintKeys.targetGroupIdKey);
		PartitionRegistry partitionRegistry = registry;
		Object partitionKey = key;
		NodeList inputList = inputs;
		NodeList outputList = outputs;
		PropertyReader nodeIdReader = nodeIds;
		PropertyReader edgeIdReader = edgeIds;
		PropertyReader sourcePortReader = sourcePorts;
		PropertyReader targetPortReader = targetPorts;
		int partitionLayerCount = layerCount;
		LayoutGraph sourceGraph = graph;
		NodeMap sourceLayers = layers;
		// copy of the graph whose nodes and edges keep their ids
		CachedGraph copy = new CachedGraph();
		NodeMap copyNodeIds = copy.newNodeMap();
		PropertyStore copyEdgeIds = copy.newPropertyStore();
		// Id-to-copy lookups; if two originals share an id, the later copy overwrites the earlier
		// one, and both maps are handed to the partition.
		Map nodesById = new HashMap();
		Map edgesById = new HashMap();
		PropertyStore copySourcePorts = null;
		// A port store is created and registered on the copy only when the source context has a
		// reader for that key.
		if (sourcePortReader != null) {
			copySourcePorts = copy.newPropertyStore();
			copy.setProperty(PortConstraintKeys.sourcePortConstraintKey, copySourcePorts);
		}

		PropertyStore copyTargetPorts = null;
		if (targetPortReader != null) {
			copyTargetPorts = copy.newPropertyStore();
			copy.setProperty(PortConstraintKeys.targetPortConstraintKey, copyTargetPorts);
		}

		copy.setProperty(PartitionAware.NODE_KEY, copyNodeIds);
		copy.setProperty(PartitionAware.ARC_KEY, copyEdgeIds);
		NodeIterator nodeCursor = sourceGraph.nodes.nodeCursor();

		while (nodeCursor.hasNext()) {
			Node2 original = nodeCursor.current();
			Node2 created = copy.createNode();
			// The node id reader must be present: every later step finds copies through these ids.
			Object nodeId = nodeIdReader.getValue(original);
			copyNodeIds.put(created, nodeId);
			nodesById.put(nodeId, created);
			copy.setNodeLayout(created, sourceGraph.getNodeLayout(original));
			nodeCursor.advance();
		}

		EdgeCursor edgeCursor = sourceGraph.edges.edgeCursor();

		while (edgeCursor.hasNext()) {
			Edge original = edgeCursor.current();
			// Endpoints are resolved by id, so the new edge joins the copies of the original
			// source and target.
			Edge created = copy.addEdge((Node2) nodesById.get(nodeIdReader
					.getValue(original.source)),
					(Node2) nodesById.get(nodeIdReader.getValue(original.target)));
			BendList route = sourceGraph.getEdgeLayout(original);
			copy.edgeLayouts.set(created, route);
			Object edgeId = edgeIdReader.getValue(original);
			copyEdgeIds.set(created, edgeId);
			edgesById.put(edgeId, created);
			Object port;
			// Only non-null port values are copied; edges without a port constraint get no entry.
			if (sourcePortReader != null && (port = sourcePortReader.getValue(original)) != null) {
				copySourcePorts.set(created, port);
			}

			if (targetPortReader != null && (port = targetPortReader.getValue(original)) != null) {
				copyTargetPorts.set(created, port);
			}

			edgeCursor.advance();
		}

		// Each array slot follows the list order; an input whose id has no copy leaves a null
		// slot.
		Node2[] copiedInputs = new Node2[inputList.size()];
		int inputIndex = 0;
		ListNode2 inputCell = inputList.head;

		while (inputCell != null) {
			copiedInputs[inputIndex] = (Node2) nodesById.get(nodeIdReader.getValue(inputCell.value));
			inputIndex++;
			inputCell = inputCell.next;
		}

		Node2[] copiedOutputs = new Node2[outputList.size()];
		int outputIndex = 0;
		ListNode2 outputCell = outputList.head;

		while (outputCell != null) {
			copiedOutputs[outputIndex] = (Node2) nodesById.get(nodeIdReader.getValue(outputCell.value));
			outputIndex++;
			outputCell = outputCell.next;
		}

		// Layer numbers are copied from the original to the matching copy, found by id.
		NodeMap copyLayers = copy.newNodeMap();
		NodeIterator layerCursor = sourceGraph.nodes.nodeCursor();

		while (layerCursor.hasNext()) {
			Node2 original = layerCursor.current();
			copyLayers.put(nodesById.get(nodeIdReader.getValue(original)), sourceLayers.get(original));
			layerCursor.advance();
		}

		LayerPartition partition = new LayerPartition(partitionRegistry.base, partitionKey, copy, copyLayers,
				partitionLayerCount, copiedInputs, copiedOutputs, nodesById, edgesById);
		partitionRegistry.partitions.put(partitionKey, partition);
		// Layer numbers must lie in 0..layerCount-1, or indexing result throws; with layerCount 3,
		// a node on layer 2 goes to result[2].
		NodeList[] result = new NodeList[layerCount];

		for (int index = 0; index < result.length; index++) {
			result[index] = new NodeList();
		}

		// The buckets hold the original nodes, not the copies.
		for (nodeCursor = graph.nodes.nodeCursor(); nodeCursor.hasNext(); nodeCursor
				.advance()) {
			result[layers.getInt(nodeCursor.current())].add(nodeCursor.current());
		}

		return result;
	}

	@Override
	public final void process(LayoutGraph graph, NodeList[] layerLists,
			PropertyReader reader) {
	}

	@Override
	public final void layout(LayoutGraph graph, NodeList[] layerLists, PropertyReader reader) {
		// Only reaches the empty process, so the inherited delegate is not called here.
		process(graph, layerLists, reader);
	}

	@Override
	public final boolean accepts(LayoutGraph graph) {
		return true;
	}

	@Override
	public final void commit(LayoutGraph graph) {
		// Commit only finishes the layout context for the graph.
		this.layoutContext.finish(graph);
	}
}
