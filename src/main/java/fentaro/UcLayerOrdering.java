/*
 * Computes a layer for every node through a min-cost solve. apply first isolates the edges whose
 * type resolves to 6, ranks their nodes from the roots and reverses a weighted cut of them. It
 * then splits each type 5 edge through a helper node, gives every edge a capacity and cost, links
 * a new root node to all remaining roots and lets MinCostSolver write an int per node. After the
 * helper nodes go and the cut edges are flipped back, some nodes with one selected edge take their
 * parent's value, and the values become consecutive layer indices that fill the layer list.
 */
package fentaro;

import java.util.Arrays;

public final class UcLayerOrdering implements LayeringStrategy {
	/**
	 * These are the weights for the orientation cut, e.g. ranks 3 to 1 give 1.0, while ranks 1 to
	 * 3 or 2 to 2 give 5.0.
	 */
	public static final double FORWARD_WEIGHT = 1.0;
	public static final double BACKWARD_WEIGHT = 5.0;

	public static final byte TYPE_ZERO = 0;
	public static final byte TYPE_ONE = 1;
	public static final byte TYPE_TWO = 2;
	public static final byte TYPE_THREE = 3;
	public static final byte TYPE_FIVE = 5;
	public static final byte TYPE_FIVE_ALIAS = 5;

	/**
	 * Starts false; apply reads this field, not its local of the same name, to decide which roots
	 * get capacity 100.
	 */
	private boolean compactEdgeMode = false;

	// Accessors for property 'CompactEdgeMode'.
	private boolean getCompactEdgeMode() {
		return this.compactEdgeMode;
	}

	// see CompactEdgeMode
	private void setCompactEdgeMode(boolean value) {
		this.compactEdgeMode = value;
	}

	// Reverses a weighted cut among the type 6 edges (all other edges are hidden meanwhile)
	// and collects the reversed edges in edgeList2BRemoved.
	private static void orientEdges(final LayoutGraph graph, final EdgeList edgeList2BRemoved) {
		edgeList2BRemoved.clear();
		final GraphRemover remover = new GraphRemover(graph);
		for (final EdgeCursor ec = graph.edges.edgeCursor(); ec.hasCurrent(); ) {
			final Edge edge = ec.current();
			// Edges of any resolved type but 6 go to the remover, so ranking and the cut see only
			// type 6 edges.
			if (getEdgeType(edge, graph) != 6) {
				remover.removeEdge(edge);
			}
			ec.advance();
		}

		final PropertyStore costs = graph.newPropertyStore();
		final NodeQueue parti = new NodeQueue();
		for (final NodeCursor nc = graph.nodes.nodeCursor(); nc.hasCurrent();) {
			final Node2 node = nc.current();
			// In-degree is read after that removal, so roots are nodes without an incoming type 6
			// edge.
			if (node.inDegree == 0) {
				parti.add(node);
			}
			nc.advance();
		}
		final NodeMap ranks = graph.newNodeMap();
		Partitioner.partition(graph, parti, true, ranks);
		for (final EdgeCursor ec = graph.edges.edgeCursor(); ec.hasCurrent();) {
			final Edge edge = ec.current();
			if (ranks.getInt(edge.source) > ranks.getInt(edge.target)) {
				costs.put(edge, FORWARD_WEIGHT);
			} else {
				costs.put(edge, BACKWARD_WEIGHT);
			}
			ec.advance();
		}
		// As at the end of apply, the temporary ranks map and both stores are passed back to the
		// graph once they are no longer read.
		graph.setNodeMap(ranks);
		final PropertyStore setBacks = graph.newPropertyStore();
		GraphCuts.computeCut(graph, setBacks, costs);
		for (final EdgeCursor ec = graph.edges.edgeCursor(); ec.hasCurrent(); ) {
			final Edge edge = ec.current();
			if (setBacks.getBoolean(edge)) {
				graph.reverseEdge(edge);
				edgeList2BRemoved.add(edge);
			}
			ec.advance();
		}

        graph.setPropertyStore(setBacks);
        graph.setPropertyStore(costs);

		remover.pruneNodesAndEdges();
	}

	/**
	 * True only for roots of type 7, 1 or 8; a missing type property reads as 1, so every root is
	 * special then.
	 */
	private static boolean isSpecialNode(final Node2 node, final LayoutGraph graph) {
		final int nodeType = getNodeType(node, graph);
		if ((nodeType == 7) ||
			(nodeType == 1) ||
			(nodeType == 8)) {
			if (node.inDegree == 0) {
				return true;
			}
		}
		return false;
	}

	private static int getNodeType(final Node2 node, final LayoutGraph graph) {
		final PropertyReader nodeTypeDP = graph.getProperty(UmlLayouter2.NODE_TYPE_KEY);
		if (nodeTypeDP != null) {
			return nodeTypeDP.getInt(node);
		} else {
			return 1;
		}
	}

	/**
	 * Takes the edge's own nonzero type, else the nonzero type of the edge stored for it under the
	 * ORIG_EDGES property, read from that edge's graph. An edge still at 0 resolves to 5 when
	 * either end has node type 3 and to 6 otherwise, so 0 is never returned.
	 */
	private static int getEdgeType(final Edge edge, final LayoutGraph graph) {
		//edges may carry a type
		int edgeType = 0;
		final PropertyReader edgeTypeDP = graph.getProperty(UmlLayouter2.EDGE_TYPE_KEY);
		if (edgeTypeDP != null && edgeTypeDP.getInt(edge) != 0) {
			edgeType = edgeTypeDP.getInt(edge);
		} else{
			// otherwise use the type of the original edge, if there is one
			final PropertyReader origEdgeDP =
					graph.getProperty("y.layout.hierarchic.incremental.ConstraintIncrementalLayerer.ORIG_EDGES");
			if(origEdgeDP != null && origEdgeDP.getValue(edge) != null) {
				final Edge origEdge = (Edge)origEdgeDP.getValue(edge);
				final PropertyReader edgeTypeDp = origEdge.graph.getProperty(UmlLayouter2.EDGE_TYPE_KEY);

				if(edgeTypeDp != null && edgeTypeDp.getInt(origEdge) != 0) {
					edgeType = edgeTypeDp.getInt(origEdge);
				}
			}
		}

		if(edgeType == 0){
			if (getNodeType(edge.source, graph) == 3 ||
					getNodeType(edge.target, graph) == 3) {
				return 5;
			} else {
				return 6;
			}
		} else {
			return edgeType;
		}
	}

	@Override
	public final void apply(final LayoutGraph graph, final LayerList layers, final EdgeVertexMapper info) {

		// This is set whenever node type data exists, and it only makes isSelfLoopOfType also
		// require a type 4 parent.
		final boolean compactEdgeMode = (graph.getProperty(UmlLayouter2.NODE_TYPE_KEY) != null);

		final EdgeList edgeList2BRemoved = new EdgeList();
		{
			edgeList2BRemoved.clear();
			final GraphRemover remover = new GraphRemover(graph);
			for (final EdgeCursor ec = graph.edges.edgeCursor(); ec.hasCurrent(); ) {
				final Edge edge = ec.current();
				if (getEdgeType(edge, graph) != 6) {
					remover.removeEdge(edge);
				}
				ec.advance();
			}

			final PropertyStore costs = graph.newPropertyStore();
			final NodeQueue parti = new NodeQueue();
			for (final NodeCursor nc = graph.nodes.nodeCursor(); nc.hasCurrent();) {
				final Node2 node = nc.current();
				if (node.inDegree == 0) {
					parti.add(node);
				}
				nc.advance();
			}
			final NodeMap ranks = graph.newNodeMap();
			// Ranks start from nodes without incoming type 6 edges and set each edge's cut weight
			// below.
			Partitioner.partition(graph, parti, true, ranks);
			for (final EdgeCursor ec = graph.edges.edgeCursor(); ec.hasCurrent();) {
				final Edge edge = ec.current();
				if (ranks.getInt(edge.source) > ranks.getInt(edge.target)) {
					costs.put(edge, FORWARD_WEIGHT);
				} else {
					costs.put(edge, BACKWARD_WEIGHT);
				}
				ec.advance();
			}
			graph.setNodeMap(ranks);
			final PropertyStore setBacks = graph.newPropertyStore();
			GraphCuts.computeCut(graph, setBacks, costs);
			for (final EdgeCursor ec = graph.edges.edgeCursor(); ec.hasCurrent(); ) {
				final Edge edge = ec.current();
				// Each edge the cut selects is reversed now and recorded, so apply can flip it
				// back after solving.
				if (setBacks.getBoolean(edge)) {
					graph.reverseEdge(edge);
					edgeList2BRemoved.add(edge);
				}
				ec.advance();
			}

            graph.setPropertyStore(setBacks);
            graph.setPropertyStore(costs);

			remover.pruneNodesAndEdges();
		}

		//Cost function for the minCostSolving
		final PropertyStore capacity = graph.newPropertyStore();
		final PropertyStore cost = graph.newPropertyStore();
		final GraphRemover remover = new GraphRemover(graph);

		// The edges are copied before the loop adds helper edges, so those are neither typed nor
		// given capacity and cost here.
		final Edge[] edges = graph.edgeArray();
		final NodeQueue newNodes = new NodeQueue();
		for (int i = 0; i < edges.length; i++) {
			final Edge edge = edges[i];
			//split type 5 edges (create a new node, remove the edge, add two new edges)

			//Assign preferences for each edge
			final int edgeType = getEdgeType(edge, graph);
			if (edgeType == 5) {
				final Node2 wp = graph.newNode();
				newNodes.add(wp);
				// Both new edges point into the helper, e.g. type 5 edge a to b becomes a to wp
				// and b to wp with capacity 2, cost 0, so wp gets no root edge.
				final Edge e1 = graph.createEdge(edge.source, wp);
				capacity.put(e1, 2);
				cost.put(e1, 0);
				final Edge e2 = graph.createEdge(edge.target, wp);
				capacity.put(e2, 2);
				cost.put(e2, 0);
				remover.removeEdge(edge);
			}
			else{ //for all other edges: 5 if both ends share a parent, else 3
				if (isSelfLoopOfType(edge, graph, info, compactEdgeMode)) {
					capacity.put(edge, 5);
					cost.put(edge, 1);
				} else {
					//standard case
					capacity.put(edge, 3);
					cost.put(edge, 1);
				}
			}
		}

		final Node2 source = graph.newNode();
		newNodes.add(source);
		//an edge for each node to fix the minimal height

		//in compact edge mode special nodes get an edge weight of 100, all other nodes 0
		int weight = 0;
		for (final NodeCursor nc = graph.nodes.nodeCursor(); nc.hasCurrent(); nc.advance()) {
			final Node2 node = nc.current();
			// Helper nodes have incoming edges and are skipped, so only the current roots, besides
			// source itself, get an edge from source.
			if (node != source && node.inDegree == 0) {
				// Capacity 100 goes only to special roots while the compactEdgeMode field is set;
				// every other root edge gets 0.
				if (this.compactEdgeMode && isSpecialNode(node, graph)) {
					weight = 100;
				} else {
					weight = 0;
				}
				final Edge edge = graph.createEdge(source, node);
				capacity.put(edge, weight);
				cost.put(edge, 0);
			}
		}

		//start the mcf-solving
		final NodeMap minWeightMap = graph.newNodeMap();
		MinCostSolver.minCost(graph, minWeightMap, capacity, cost);

		//remove edges / nodes to restore the initial state of G
		for (final NodeCursor nc = newNodes.cursor(); nc.hasCurrent(); ) {
			graph.removeNode(nc.current());
			nc.advance();
		}
		//remove all new edges
		remover.pruneNodesAndEdges();

		//reverse the oriented edges
		for (EdgeCursor edgeCursor = edgeList2BRemoved.firstValue(); edgeCursor.hasCurrent(); edgeCursor.advance()) {
			// Cut edges regain their given direction only after solving, so the solve saw them
			// oriented.
			graph.reverseEdge(edgeCursor.current());
		}

		//correct bundle children positions
		adjustNodeLayers(graph, minWeightMap, info);

		//node sorting with normalization and creation of new layers
		final int newLayerCount = assignLayerIndices(graph, minWeightMap);
		for (int i = 0; i < newLayerCount; i++) {
			// One layer per distinct value is inserted, each of type TYPE_ZERO, before any node is
			// added.
			layers.insertNode(TYPE_ZERO, i);
		}

		for (final NodeCursor nc = graph.nodes.nodeCursor(); nc.hasCurrent(); ) {
			final Node2 node = nc.current();
			// After assignLayerIndices each value is an index below newLayerCount, so it addresses
			// a layer just inserted.
			layers.getNode(minWeightMap.get(node)).add(node);
            nc.advance();
		}

		//remove temporary PropertyMaps
		graph.setPropertyStore(capacity);
		graph.setPropertyStore(cost);
        graph.setNodeMap(minWeightMap);
	}

	// true if exactly one incident edge of the node is selected
	private static boolean hasSingleSelectedEdge(final Node2 node, final EdgeVertexMapper info) {
		int count = 0;
		for (final EdgeCursor ec = node.incidentEdges(); ec.hasCurrent(); ec.advance()) {
			// The short-circuit counts only selected edges and stops at the second, e.g. two
			// selected edges among five return false.
			if (isSelectedEdge(ec.current(), info) && ++count > 1) {
				return false;
			}
		}
		if (count == 1) {
			return true;
		}
		return false;
	}

	/**
	 * An edge counts as selected when its edge info exists and has kind 0; an edge without info is
	 * unselected.
	 */
	private static boolean isSelectedEdge(final Edge edge, final EdgeVertexMapper info) {
		final TileContext edgeInfo = info.getEdgeInfo(edge);
		return edgeInfo != null && edgeInfo.getKind() == 0;
	}

	//adjust the layers of all bundle children -> place them aligned with the parent bundle
	private static void adjustNodeLayers(final LayoutGraph graph, final NodeMap minWeightMap, final EdgeVertexMapper info) {
		// Moves write minWeightMap at once, so a node moved earlier changes the counts a later
		// node sees at a shared parent.
		for (final NodeCursor nc = graph.nodes.nodeCursor(); nc.hasCurrent(); nc.advance()) {

			final Node2 node = nc.current();
			final boolean hasSingleEdge = hasSingleSelectedEdge(node, info);

			if (hasSingleEdge) {
				moveNodeToNeighborLayer(node, graph, minWeightMap, info);
			}
		}
	}

	private static void moveNodeToNeighborLayer(final Node2 node, final LayoutGraph graph, final NodeMap minWeight, final EdgeVertexMapper info) {
		// Only nodes whose type NodeTypes.isSpecialType accepts, and that are not special roots,
		// may move.
		if (!NodeTypes.isSpecialType(getNodeType(node, graph)) || isSpecialNode(node, graph)) {
			return;
		}
		Edge incident = null;
		// When called from adjustNodeLayers exactly one selected incident edge exists, and its far
		// end is the parent.
		for (final EdgeCursor ec = node.incidentEdges(); ec.hasCurrent(); ec.advance()) {
			final Edge e = ec.current();
			if (isSelectedEdge(e, info)) {
				incident = e;
				break;
			}
		}
		if (incident == null) {
			return;
		}
		final Node2 parent = incident.opposite(node);

		int upCnt = 0;
		int downCnt = 0;
		int levelCnt = 0;
		// Over the parent's other selected edges, upCnt counts neighbors valued above the parent,
		// downCnt those below and levelCnt equal ones. The out-edge loop flips d's sign to keep
		// that meaning, e.g. parent 2 with neighbors 3, 1, 1 gives up 1, down 2, level 0.
		for (final EdgeCursor ec = parent.inEdges(); ec.hasCurrent(); ec.advance()) {
			final Edge e = ec.current();
			if (e != incident && isSelectedEdge(e, info)) {
				final int d = minWeight.getInt(e.source) - minWeight.getInt(e.target);
				if (d > 0) {
					++upCnt;
				} else if (d == 0) {
					++levelCnt;
				} else {
					++downCnt;
				}
			}
		}
		for (final EdgeCursor ec = parent.outEdges(); ec.hasCurrent(); ec.advance()) {
			final Edge e = ec.current();
			if (e != incident && isSelectedEdge(e, info)) {
				final int d = minWeight.getInt(e.source) - minWeight.getInt(e.target);
				if (d > 0) {
					++downCnt;
				} else if (d == 0) {
					++levelCnt;
				} else {
					++upCnt;
				}
			}
		}
		// A target node takes the parent's value when under two neighbors are level, at least one
		// is below and at most two above; a source node needs the mirror counts. With up 1, down
		// 2, level 0 a target node moves.
		if ((incident.target == node && levelCnt < 2 && downCnt > 0 && upCnt <= 2) ||
			(incident.source == node && levelCnt < 2 && upCnt > 0 && downCnt <= 2)) {

			minWeight.set(node, minWeight.get(parent));
		}
	}

	/**
	 * With nodes sorted so equal values sit together, each change of value opens the next index,
	 * e.g. 4, 4, 7, 9 become 0, 0, 1, 2 and 3 is returned; an empty graph returns 0.
	 */
	private static int assignLayerIndices(final Graph graph, final NodeMap minWeight) {
		int newLayerCount;
		if (graph.nodes.isEmpty()) {
			newLayerCount = 0;
		} else {
			final Node2 [] nodes = graph.nodeArray();
			Arrays.sort(nodes, Comparisons.byValue(minWeight));
			int j = 0;
			int lastLayer = minWeight.get(nodes[0]);
			for (int i = 0; i < nodes.length; ++i) {
				final int currentLayer = minWeight.get(nodes[i]);
				if (currentLayer != lastLayer) {
					lastLayer = currentLayer;
					++j;
				}
				minWeight.set(nodes[i], j);
			}
			newLayerCount = j + 1;
		}
		return newLayerCount;
	}

	// true if both ends of the edge have the same parent (of type 4, if forBundleChildren is set)
	private static boolean isSelfLoopOfType(final Edge edge, final LayoutGraph graph, final EdgeVertexMapper info, final boolean forBundleChildren) {
		// A null parent at either end gives false; e.g. siblings under a type 2 parent match only
		// when forBundleChildren is false.
		final Node2 sourceParent = info.getVertexInfo(edge.source).getParent();
		final Node2 targetParent = info.getVertexInfo(edge.target).getParent();
		if (sourceParent != null && targetParent != null && sourceParent == targetParent && (!forBundleChildren ||
											  getNodeType(sourceParent, graph) == 4)) {
				return true;
			}
		return false;
	}
}
// end of UcLayerOrdering
