/*
 * Splits edges that span more than one layer into chains through new nodes, one per skipped layer,
 * and later folds such chains back into a point path. The layer index is read from
 * NodeView.getDegree through the EdgeVertexMapper that all methods share. insertEdgeDummies calls
 * insertDummiesOnEdge for each edge whose target index exceeds its source index by more than one.
 */
package fentaro;

final class BpmnDummyInserter {
	// Joins the incoming and outgoing edge of a dummy node into one edge and removes the node.
	private static void mergeEdges(LayoutGraph graph, Node2 node) {
		Edge e1 = node.firstIn;
		Edge e2 = node.firstOut;

		BendList b1 = graph.getBends(e1);
		BendList b2 = graph.getBends(e2);

		Point endSource = graph.getTargetPoint(e1);
		// The first edge's end point is added first, then the second edge's start point only if it
		// differs, so ends that coincide give a single point.
		b1.addPoint(endSource.x, endSource.y);
		Point startTarget = graph.getSourcePoint(e2);
		if (startTarget.x != endSource.x || startTarget.y != endSource.y) {
			b1.addPoint(startTarget.x, startTarget.y);
		}

		int i = 0;

		for (int sz = b2.size(); i < sz; ++i) {
			Point p = b2.getPoint(i);
			b1.addPoint(p.x, p.y);
		}

		b1.appendAll(b2.toVector());
		graph.reconnect(e1, e1.source, e2.target);
		graph.deleteEdge(e2);
		graph.removeNode(node);
	}

	// Splits an edge that spans several layers by placing a dummy node in every skipped layer.
	public static EdgeList insertDummiesOnEdge(LayoutGraph graph, Edge edge, LayerList layerList, EdgeVertexMapper evMap, LayeringGraph layeringGraph, boolean returnEdges) {
		NodeView svi = evMap.getVertexInfo(edge.source);
		NodeView tvi = evMap.getVertexInfo(edge.target);
		TileContext evi = evMap.getEdgeInfo(edge);
		// Returns null unless at least one layer lies strictly between the two ends, e.g. for
		// source layer 2 and target layer 3.
		if (svi.getDegree() + 1 >= tvi.getDegree()) {
			return null;
		} else {
			EdgeList result = null;
			if (returnEdges) {
				result = new EdgeList();
			}

			// If this property is present, its per-edge boolean together with the edge view's
			// isActive flag picks the source or the target label for each new node.
			PropertyReader store = graph.getProperty("com.yworks.yfiles.bpmn.layout.BpmnLayouter.ASSIGN_DUMMIES_TO_SOURCE_LANE");
			Node2 p = edge.source;

			// Source layer 2 and target layer 5 give new nodes in layers 3 and 4 plus one final
			// segment, three edges in all.
			for (int i = svi.getDegree() + 1; i < tvi.getDegree(); ++i) {
				Node2 target;
				if (store != null) {
					if (store.getBoolean(edge)) {
						target = layeringGraph.connectWith(layerList.getNode(i), edge, evi.isActive() ? tvi.getLabel() : svi.getLabel());
					} else {
						target = layeringGraph.connectWith(layerList.getNode(i), edge, evi.isActive() ? svi.getLabel() : tvi.getLabel());
					}
				} else {
					target = layeringGraph.connectTo(layerList.getNode(i), edge);
				}

				// The fourth argument is true only while p is still the original source.
				Edge e = layeringGraph.reroute(p, target, edge, p == edge.source, false);
				if (result != null) {
					result.addLast(e);
				}

				p = target;
			}

			Edge e = layeringGraph.reroute(p, edge.target, edge, false, true);
			if (result != null) {
				result.addLast(e);
			}
			
			if(graph.contains(edge)) {
				graph.removeEdge(edge);
			}

			return result;
		}
	}

	public static void insertEdgeDummies(LayoutGraph layoutGraph, LayerList layerList, EdgeVertexMapper edgeVertexMapper, LayeringGraph layeringGraph) {
		Edge[] edges = layoutGraph.getEdges();
		for (int i = 0; i < edges.length; i++) {
			Edge edge = edges[i];
			NodeView svi = edgeVertexMapper.getVertexInfo(edge.source);
			NodeView tvi = edgeVertexMapper.getVertexInfo(edge.target);
			if (tvi.getDegree() - svi.getDegree() > 1) {
				insertDummiesOnEdge(layoutGraph, edge, layerList, edgeVertexMapper, layeringGraph, false);
			}
		}
	}

	// Replaces each chain of dummy nodes by the point path of its original edge, then removes the dummies.
	public static void collapseChains(LayoutGraph layoutGraph, EdgeVertexMapper evMap) {
		Node2 node;
		NodeView nv;
		Edge edge;
		LinkedNodeList bends;
		Point p;
		Point end;
		NodeIterator nodes = layoutGraph.nodeIterator();
		while (nodes.hasNext()) {
			node = nodes.current();
			if ((nv = evMap.getVertexInfo(node)).getType() == 1) {
				Node2 endNode;
				if (!layoutGraph.contains(nv.getPort())) {
					endNode = node;

					// Walks back through incoming edges while the source also has type 1, leaving
					// endNode at the first node of the chain.
					for (node = node.firstIn.source; evMap.getVertexInfo(node).getType() == 1; node = node.firstIn.source) {
						endNode = node;
					}

					layoutGraph.removeKey(nv.getPort());
					edge = endNode.firstIn;

					// Walks forward collecting each segment's source point, bends and target
					// point, dropping a target point equal to its source point.
					for (bends = new LinkedNodeList(); evMap.getVertexInfo(edge.target).getType() == 1; edge = edge.target.firstOut) {
						p = layoutGraph.getSourcePoint(edge);
						bends.add(p);
						bends.addAll(layoutGraph.getBendPoints(edge));
						end = layoutGraph.getTargetPoint(edge);
						if (!end.equals(p)) {
							bends.add(end);
						}
					}

					// The loop stops at the segment entering the first node not of type 1, so that
					// last segment is added here.
					p = layoutGraph.getSourcePoint(edge);
					bends.add(p);
					bends.addAll(layoutGraph.getBendPoints(edge));
					end = layoutGraph.getTargetPoint(edge);
					if (!end.equals(p)) {
						bends.add(end);
					}

					layoutGraph.setBends(nv.getPort(), bends);
				}
			}

			nodes.advance();
		}

		// Removal happens in a second pass so that no chain node vanishes while the first pass is
		// still walking chains.
		nodes = layoutGraph.nodeIterator();
		
		while (nodes.hasNext()) {
			if ((evMap.getVertexInfo(nodes.current())).getType() == 1) {
				layoutGraph.removeNode(nodes.current());
			}

			nodes.advance();
		}

	}
}
