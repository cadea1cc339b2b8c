/*
 * Collapses parallel edges. resolveConflicts keeps one edge per neighbour pair, hides each
 * duplicate, and files it in a bucket keyed by the kept edge and in movedEdges. splitEdges reads
 * movedEdges, so it only returns edges after resolveConflicts has run.
 */
package fentaro;

public final class EdgeBucketMerger {

	PropertyStore edgeBuckets;

	Graph graph;

	private PropertyReader edgeTypes;

	private PropertyReader fixedEdges;

	private EdgeList movedEdges;

	public EdgeBucketMerger(Graph g, PropertyReader et, PropertyReader fe) {
		graph = g;
		edgeTypes = et;
		fixedEdges = fe;
		movedEdges = new EdgeList();
		edgeBuckets = graph.createEdgeMap();
	}

	public final void resolveConflicts() {
		// Maps each neighbour of the current node to the first edge reaching it; entries are
		// cleared after each node, so the map never carries neighbours across nodes.
		NodeMap nodePred = graph.createNodeMap();
		NodeIterator nodeIter = graph.nodes.cursor();

		Edge pred;
		while (nodeIter.ok()) {
			Node2 v = nodeIter.node();
			EdgeCursor inc = v.edges();
			while (inc.ok()) {
				Edge e = inc.current();
				Node2 u = e.opposite(v);
				pred = (Edge) nodePred.get(u);
				if (pred != e)
					if (pred == null)
						nodePred.set(u, e);
					else {
						if (edgeBuckets.get(pred) == null)
							edgeBuckets.set(pred,
									new EdgeList());
						// Because && binds tighter than ||, e is hidden when e is not fixed, or
						// when pred is fixed and either pred is forward or e is not; otherwise
						// pred is hidden.
						if ((isForwardEdge(pred) || !isForwardEdge(e))
								&& fixedEdges.getBoolean(pred)
								|| !fixedEdges.getBoolean(e)) {
							((EdgeList) edgeBuckets.get(pred))
									.add(e);
							movedEdges.append(e);
							graph.hideEdge(e);
						} else {
							// Here e survives: pred's bucket moves to e, pred joins it, and
							// nodePred now points at e.
							EdgeList list = (EdgeList) edgeBuckets
									.get(pred);
							nodePred.set(u, e);
							edgeBuckets.set(e, list);
							edgeBuckets.set(pred, null);
							list.add(pred);
							movedEdges.append(pred);
							graph.hideEdge(pred);
						}
					}
				inc.next();
			}
			EdgeCursor ic = v.edges();
			while (ic.ok()) {
				pred = ic.current();
				nodePred.set(pred.opposite(v), null);
				ic.next();
			}
			nodeIter.next();
		}

		graph.disposeNodeMap(nodePred);
	}

	/**
	 * Counts the edge plus its bucket; an edge with two hidden parallels gives 3.
	 */
	private int bucketSize(Edge e) {
		int size = 1;
		if (edgeBuckets.get(e) != null)
			size += ((EdgeList) edgeBuckets.get(e)).size();
		return size;
	}

	private void storeBuckets() {
		graph.disposeEdgeMap(edgeBuckets);
	}

	/**
	 * Only type 1 counts as forward; every other type goes to other_edges.
	 */
	public final void splitEdges(EdgeList other_edges, EdgeList forward_edges) {
		for (EdgeCursor inc = movedEdges.firstValue(); inc.ok(); inc.next()) {
			Edge e = inc.current();
			if (isForwardEdge(e))
				forward_edges.add(e);
			else
				other_edges.add(e);
		}
	}

	private boolean isForwardEdge(Edge e) {
		return edgeTypes.getInt(e) == 1;
	}
}
