/*
 * Declares what a layering participant must offer: layout turns a node-to-layer map and layer
 * count into one node list per layer, process works on such lists, and commit finishes the step.
 */
package fentaro;

/**
 * A layering step that can hand a part of the graph to another layout: it groups the nodes by
 * layer, processes the layer lists, and commits its result. Nodes and edges are matched between
 * the parts by the ids under NODE_KEY and ARC_KEY.
 */
public interface PartitionAware {
	Object NODE_KEY = "y.layout.hierarchic.incremental.IncrementalHierarchicLayouter.NODE_ID_DPKEY";
	Object ARC_KEY = "y.layout.hierarchic.incremental.IncrementalHierarchicLayouter.EDGE_ID_DPKEY";

	NodeList[] layout(LayoutGraph graph, NodeMap layers, int layerCount);

	void process(LayoutGraph graph, NodeList[] layerLists, PropertyReader reader);

	boolean accepts(LayoutGraph graph);

	void commit(LayoutGraph graph);
}
