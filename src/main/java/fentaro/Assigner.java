/*
 * Assigner works on each pair of neighbouring layers. It walks the out-edges of the upper layer's
 * nodes in layer order. Inner segments are kept greedily unless they cross one already kept, in
 * which case they are marked. All other edges are set aside and checked against the final kept set
 * once the layer is done. Node order comes from the order array, indexed by node index.
 */
package fentaro;

/**
 * Marks the edges between neighbouring layers that must not be drawn straight: an inner segment
 * (an edge between two simple chain nodes) that crosses an inner segment kept earlier, and every
 * other edge that crosses a kept inner segment. Kept inner segments never cross each other, so
 * their chains can share one x.
 */
final class Assigner {

	private Assigner() {
	}

	/**
	 * layers: the nodes of each layer in their order; order: the position of each node (by index)
	 * in its layer; marks: receives true for every marked edge.
	 */
	static void assign(NodeList[] layers, PropertyStore marks, LayoutGraph graph, int[] order) {
		// The last layer has no layer below, so the loop stops one layer early.
		for (int i = 0; i < layers.length - 1; i++) {
			// the kept inner segments, as source and target positions
			java.util.ArrayList kept = new java.util.ArrayList();
			java.util.ArrayList others = new java.util.ArrayList();
			for (NodeCursor c = layers[i].cursor(); c.hasCurrent(); c.advance()) {
				// Only out-edges of the upper layer are read, so each edge is expected to lead
				// into the next layer.
				for (Edge e = c.current().firstOut; e != null; e = e.nextOut) {
					if (!isInner(graph, e)) {
						others.add(e);
					} else if (crossesAny(e, kept, order)) {
						marks.put(e, true);
					} else {
						kept.add(e);
					}
				}
			}
			// Other edges are checked only after every inner segment of the layer pair has been
			// decided, so they are tested against the complete kept set.
			for (int j = 0; j < others.size(); j++) {
				Edge e = (Edge) others.get(j);
				if (crossesAny(e, kept, order)) {
					marks.put(e, true);
				}
			}
		}
	}

	// an edge between two nodes that are at most 1 wide and have one edge in and one out
	private static boolean isInner(LayoutGraph graph, Edge e) {
		return isChainNode(graph, e.source) && isChainNode(graph, e.target);
	}

	private static boolean isChainNode(LayoutGraph graph, Node2 v) {
		// Width 1 or less still counts, so zero-width dummy nodes qualify.
		return graph.nodeWidth(v) <= 1 && v.inDegree == 1 && v.outDegree == 1;
	}

	private static boolean crossesAny(Edge e, java.util.ArrayList segments, int[] order) {
		int s = order[e.source.index()];
		int t = order[e.target.index()];
		for (int k = 0; k < segments.size(); k++) {
			Edge f = (Edge) segments.get(k);
			int fs = order[f.source.index()];
			int ft = order[f.target.index()];
			// The crossing test is strict. For example, kept f from position 1 to 3 and e from 2
			// to 1 cross, since 2 > 1 and 1 < 3. Edges that share an end position (s == fs or t ==
			// ft) never count as crossing.
			if ((s < fs && t > ft) || (s > fs && t < ft)) {
				return true;
			}
		}
		return false;
	}
}
