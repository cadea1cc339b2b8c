/*
 * Computes one spacing value per node for measureGap to read back. prepare allocates a
 * double-per-node map and fills it, and finish drops it, so measureGap works only between those
 * two calls. Filling walks every layer twice. The first pass links each edge in a run of TYPE_1
 * vertices to the edge that starts the run. The second pass looks at neighbouring port-like
 * vertices and records the horizontal distance between the linked edges' end points when those
 * edges share an end node.
 */
package fentaro;

final class EdgeWeighter implements LayoutStep3 {
	public EdgeWeighter() {}

	private void setThreshold(double threshold) {
		this.threshold = threshold;
	}

	public final void prepare(LayoutGraph graph, LayerList schedule, EdgeVertexMapper lookup) {
		// One double slot per node, indexed over graph.nodes.count.
		weights = Containers.fromDoubles(new double[graph.nodes.count]);
		
		computeWeights(graph, schedule, lookup, weights);
	}
	
	/**
	 * Only s selects the stored value; t is checked for null and otherwise ignored, and a node
	 * that was never measured gives -1.
	 */
	public final double measureGap(LayoutGraph graph, Node3 partition, EdgeVertexMapper lookup, Node2 s, Node2 t) {
		if (s==null || t==null)
			return 0.0d;
		else 
			return weights.getDouble(s);
	}
	
	public final void finish(LayoutGraph graph, LayerList schedule, EdgeVertexMapper lookup) {
		weights = null;
	}
	
	private static void computeWeights(LayoutGraph graph, LayerList schedule, EdgeVertexMapper lookup, NodeMap weights) {
		// Every edge starts mapped to itself in both arrays, so an edge outside any TYPE_1 run
		// resolves to itself in the second pass.
		Edge[] lefts = new Edge[graph.edges.count];
		Edge[] rights = new Edge[graph.edges.count];
		EdgeCursor edges = graph.edges.edgeCursor();
		while (edges.hasNext()) {
			lefts[edges.current().index()] = edges.current();
			rights[edges.current().index()] = edges.current();
			edges.advance();
		}
		for (int level=0; level<schedule.size(); level++) {
			ListNode2 borderIter = schedule.getNode(level).getBorder().head;
			while (borderIter!=null) {
				Node2 vertex = (Node2)borderIter.value;
				
				// -1 is the default for vertices where no gap gets measured below.
				weights.set(vertex, -1.0d);
				
				// Runs are started only from vertices that are not TYPE_1, and each TYPE_1 vertex
				// is reached by walking along the run, which assumes every TYPE_1 vertex has a
				// first edge in the walked direction.
				if (lookup.getVertexInfo(vertex).getType()!=NodeView.TYPE_1) {
					Edge lastEdge = vertex.firstOut;
					while (lastEdge!=null) {
						Node2 splitVertex = lastEdge.source;
						while (lookup.getVertexInfo(splitVertex).getType()==NodeView.TYPE_1) {
							Edge runEdge = splitVertex.firstOut;
							rights[runEdge.index()] = lastEdge;
							splitVertex = runEdge.source;
						}
						lastEdge = lastEdge.nextIn;
					}
					lastEdge = vertex.firstIn;
					while (lastEdge!=null) {
						Node2 splitVertex = lastEdge.target;
						while (lookup.getVertexInfo(splitVertex).getType()==NodeView.TYPE_1) {
							Edge runEdge = splitVertex.firstIn;
							lefts[runEdge.index()] = lastEdge;
							splitVertex = runEdge.target;
						}
						lastEdge = lastEdge.nextOut;
					}
				}
				borderIter = borderIter.next;
			}
		}
		// Each vertex is paired with its successor in layer order, and any value found is written
		// on the first vertex of the pair.
		for (int level=0; level<schedule.size(); level++) {
			ListNode2 borderIter = schedule.getNode(level).getBorder().head;
			if (borderIter==null)
				continue;
			Node2 current = (Node2)borderIter.value;
			NodeView info = lookup.getVertexInfo(current);
			borderIter = borderIter.next;
			while (borderIter!=null) {
				Node2 next = (Node2)borderIter.value;
				NodeView nextInfo = lookup.getVertexInfo(next);
				
				if (areBothPorts(nextInfo, info)) {
					boolean doWrite = true;
					// Example: both have one out edge, the linked edges share a source, and their
					// source points sit at x 10 and 40, so current gets 30.
					if (next.outDegree==1 && current.outDegree==1) {
						Edge a = current.firstOut;
						Edge b = next.firstOut;
						Edge aLeft = lefts[a.index()];
						Edge bLeft = lefts[b.index()];
						if (aLeft.source==bLeft.source) {
							double dx = graph.getSourcePoint(aLeft).x-graph.getSourcePoint(bLeft).x;
							weights.set(current, Math.abs(dx));
							doWrite = false;
						}
					}
					// When the out-edge check already wrote a value, the smaller one is kept: 30
					// from above and 20 here leaves 20.
					if (next.inDegree==1 && current.inDegree==1) {
						Edge a = current.firstIn;
						Edge b = next.firstIn;
						Edge aRight = rights[a.index()];
						Edge bRight = rights[b.index()];
						if (aRight.target==bRight.target) {
							double dx = graph.getTargetPoint(aRight).x-graph.getTargetPoint(bRight).x;
							dx = Math.abs(dx);
							if (doWrite) {
								weights.set(current, dx);
							} else {
								double old = weights.getDouble(current);
								dx = Math.min(dx, old);
								if (dx<old)
									weights.set(current, dx);
							}
						}
					}
				}
				current = next;
				info = nextInfo;
				borderIter = borderIter.next;
			}
		}
	}
	
	/**
	 * True only when both types are among 1, 2, 3, 8 and 9; the inner switch falls through to the
	 * single assignment.
	 */
	private static boolean areBothPorts(NodeView a, NodeView b) {
		boolean selection = false;
		switch (a.getType()) {
			case NodeView.TYPE_1:
			case NodeView.TYPE_2:
			case NodeView.TYPE_3:
			case NodeView.TYPE_8:
			case NodeView.TYPE_9:
				switch (b.getType()) {
					case NodeView.TYPE_1:
					case NodeView.TYPE_2:
					case NodeView.TYPE_3:
					case NodeView.TYPE_8:
					case NodeView.TYPE_9:
					selection = true;
				}
		}
		return selection;
	}
	
	double threshold;
	NodeMap weights;
}
