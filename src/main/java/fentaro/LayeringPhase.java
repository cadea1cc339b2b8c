/*
 * Puts nodes into layers: the measure fills a node-to-layer map and collects edges to invert, and
 * apply creates that many layers. It then adds each node to its layer in node-iteration order,
 * reverses the collected edges and releases the map.
 */
package fentaro;

public final class LayeringPhase implements LayeringStrategy {
		
	public LayeringPhase(LayerMeasure iterator) {
		if (iterator==null)
			throw new NullPointerException();
		
		this.layerer = iterator;
	}
	
	public final void apply(LayoutGraph graph, LayerList target, EdgeVertexMapper lookup) {
	
		EdgeList inversions = new EdgeList();		
		NodeMap nodeLevel = graph.newNodeMap();	
		// The returned count decides how many layers exist, so every layer index stored in the map
		// has to be below it for getNode to find a layer.
		int numLevels = layerer.measure(graph, nodeLevel, inversions);

		for (int i=0; i<numLevels; i++)
			target.insertNode((byte) 0, i);
	
		NodeIterator it = graph.nodes.nodeCursor();
		while (it.hasNext()) {
			int cell = nodeLevel.layerIndexOf(it.current());
			target.getNode(cell).setVertex(it.current());
			it.advance();
		}
		
		// Edges are reversed only after every node is placed, so layer assignment uses the
		// directions the measure saw.
		ListNode2 iter = inversions.head;
		while (iter!=null) {
			graph.reverseEdge((Edge)iter.value);
			iter = iter.next;
		}
		// The map came from graph.newNodeMap and is handed back here once placement is done.
		graph.releaseNodeMap(nodeLevel);
	}
	
	private LayerMeasure getLayerer() {
		return layerer;
	}
	private void setLayerer(LayerMeasure measure) {
		if (measure==null)
			throw new NullPointerException();
		layerer = measure;
	}

	public LayerMeasure layerer;
}
