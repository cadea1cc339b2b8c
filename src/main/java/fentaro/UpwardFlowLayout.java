/*
 * Computes an upward order of the graph's nodes and rearranges each node's edges to match it.
 * layout fills vertexOrder through LayerOrdering and the inherited planar-subgraph step, gives
 * undirected edges (state 0) a direction, links consecutive nodes with new edges where a node
 * would be an extra source or sink, then orders incident edges and rebuilds the input graph. State
 * 1 marks an edge whose source precedes its target in the order, state 2 the reverse. The getters
 * throw until layout sets ready.
 */
package fentaro;

public final class UpwardFlowLayout extends PlanarizationLayout implements
		LayeredLayoutModel {

	/**
	 * When false, addOrderingEdges skips the edge scan and treats every node as lacking both
	 * earlier and later neighbours.
	 */
	private boolean keepOrder = true;

	EdgeRotation edgeStates = null;

	private EdgeList addedEdges;

	private EdgeList sourceEdges;

	private PropertyReader edgeTypes;

	private boolean allowAddedEdges = false;

	private boolean allowSourceEdges = false;

	/**
	 * Read by the path selector and, through EdgePriorityFunction, by unitCosts.
	 */
	protected PropertyReader edgeCost = null;

	/**
	 * Turns both options on; since unitCosts reads edgeCost on each call, a later setEdgeCost also
	 * changes edge weights.
	 */
	public UpwardFlowLayout() {
		addedEdges = new EdgeList();
		allowAddedEdges = true;
		allowSourceEdges = true;
		edgeCost = new EdgeFixedFilter(this, (byte) 0);
		unitCosts = new EdgePriorityFunction(this, (byte) 0);
		pathSelector = new UpwardOrdering();
		((UpwardOrdering) pathSelector).edgeTest = edgeCost;
	}

	/**
	 * Leaves all state, including ready, unchanged.
	 */
	@Override
	public final void reset() {
	}

	private void enableAddedEdges() {
		allowAddedEdges = true;
	}

	private boolean isAddedEdgesAllowed() {
		return allowAddedEdges;
	}

	private void enableSourceEdges() {
		allowSourceEdges = true;
	}

	private boolean isSourceEdgesAllowed() {
		return allowSourceEdges;
	}

	@Override
	public final EdgeList getAddedEdges() {
		// ready is set only at the end of layout, including its early return for graphs without
		// nodes or edges.
		if (ready)
			return addedEdges;
		else
			throw new RuntimeException(
					"Invalid Execution Order: call 'assignUpward' first!");
	}

	@Override
	public final Node2 getSourceNode() {
		if (ready)
			return firstNode;
		else
			throw new RuntimeException(
					"Invalid Execution Order: call 'assignUpward' first!");
	}

	@Override
	public final Node2 getSinkNode() {
		if (ready)
			return lastNode;
		else
			throw new RuntimeException(
					"Invalid Execution Order: call 'assignUpward' first!");
	}

	@Override
	public final EdgeCursor iterateSourceEdges() {
		// Returns null before a layout run that reached classifyEdges.
		if (sourceEdges != null)
			return sourceEdges.firstValue();
		else
			return null;
	}

	/**
	 * Must be set before a non-empty layout: classifyEdges, reinsertEdges and addOrderingEdges
	 * dereference edgeStates, which starts null.
	 */
	@Override
	public final void setEdgeStates(EdgeRotation edgeStates) {
		this.edgeStates = edgeStates;
	}

	@Override
	public final void setEdgeCost(PropertyStore edgeCost) {
		this.edgeCost = edgeCost;
	}

	@Override
	public final void layout(Flags2 g) {
		inputGraph = g;
		graph = inputGraph.getGraph();
		// With no nodes or no edges, nothing is ordered; the layout is marked ready with an empty
		// planar edge list.
		if (graph.nodes.count == 0 || graph.edges.count == 0) {
			planarEdges = new EdgeList();
			ready = true;
			return;
		}
		edgeTypes = new EdgeCostFunction(this, (byte) 0);
		pathSelector.setGraph(graph);
		((UpwardOrdering) pathSelector).setEdgeTypes(edgeTypes);
		pathSelector.randomized = randomized;
		((UpwardOrdering) pathSelector).edgeTest = edgeCost;
		// Indexed by node index; printVertexOrder treats its values as positions 1 to n.
		int[] vertexOrder = new int[graph.nodes.count];
		LayerOrdering process = new LayerOrdering(graph, unitCosts);
		NodeList nodeOrderer = findPlanarSubgraph(vertexOrder, process);
		process.computeOrder(nodeOrderer, vertexOrder);
		planarEdges = process.result;
		NodeMap upperOrder = graph.createNodeMap();
		NodeMap lowerOrder = graph.createNodeMap();
		partitionEdges(upperOrder, lowerOrder, nodeOrderer);
		// Must precede orderIncidentEdges, which recognises only states 1 and 2 when choosing
		// first incoming and last outgoing edges.
		if (allowSourceEdges)
			classifyEdges(vertexOrder);
		if (allowAddedEdges)
			addOrderingEdges(upperOrder, lowerOrder, nodeOrderer, vertexOrder);
		orderIncidentEdges(new EdgeList(process.upper.iterator()),
				new EdgeList(process.lower.iterator()), upperOrder, lowerOrder,
				vertexOrder);
		graph.disposeNodeMap(upperOrder);
		graph.disposeNodeMap(lowerOrder);
		inputGraph.rebuild();
		// Uses the referenceEdge chosen during orderIncidentEdges, mapped onto the rebuilt graph.
		inputGraph.setReference(inputGraph.locate(referenceEdge));
		if (allowAddedEdges)
			printVertexOrder(vertexOrder);
		ready = true;
	}

	@Override
	public final void reinsertEdges() {
		// Iterates a new list built from the edges, so edges registered inside the loop are not
		// visited; each registered edge gets the mirrored state (1 and 2 swap, 0 stays), and other
		// states are left unset.
		EdgeCursor c = new EdgeList(graph.edges.cursor()).firstValue();
		while (c.ok()) {
			Edge e = c.current();
			Edge pe = inputGraph.registerEdge(e);
			switch (edgeStates.getEdgeState(e)) {
			case 0:
				edgeStates.setEdgeState(pe, 0);
				break;
			case 1:
				edgeStates.setEdgeState(pe, 2);
				break;
			case 2:
				edgeStates.setEdgeState(pe, 1);
				break;
			}
			c.next();
		}
	}

	/**
	 * For each node, builds the cyclic order: upper-map edge, upward edges sorted by
	 * upwardComparator, lower-map edge, then downward edges sorted by downwardComparator, each
	 * turned so the node is its source, and applies it through indexComparator.
	 */
	@Override
	public final void orderIncidentEdges(EdgeList upperEdges,
			EdgeList lowerEdges, NodeMap upperMap, NodeMap lowerMap,
			int[] vertexOrder) {
		NodeMap upward = graph.createNodeMap();
		NodeMap downward = graph.createNodeMap();
		groupEdgesByNode(upperEdges, upward);
		groupEdgesByNode(lowerEdges, downward);
		// Registers edges first, because the loop below asks the input graph for reverses.
		reinsertEdges();
		upwardComparator.positions = vertexOrder;
		downwardComparator.positions = vertexOrder;
		NodeIterator nodeIter = graph.nodes.cursor();
		while (nodeIter.ok()) {
			Node2 v = nodeIter.node();
			EdgeList incidentEdges = new EdgeList();
			Edge firstIn = null, lastOut = null;
			boolean fixedOut = false;
			EdgeList in = (EdgeList) upward.get(v);
			if (in != null) {
				upwardComparator.node = v;
				in.sort(upwardComparator);
			}
			EdgeList out = (EdgeList) downward.get(v);
			if (out != null) {
				downwardComparator.node = v;
				out.sort(downwardComparator);
			}
			Edge up = (Edge) upperMap.get(v);
			if (up != null) {
				if (up.source == v)
					incidentEdges.add(up);
				else
					incidentEdges.add(inputGraph.getReverse(up));
				// State 1 keeps the upper edge as first incoming; state 2 takes its reverse.
				if (edgeTypes.getInt(up) == 1)
					firstIn = up;
				else

				if (edgeTypes.getInt(up) == 2)
					firstIn = inputGraph.getReverse(up);
			}
			if (in != null) {
				EdgeCursor inc = in.firstValue();
				while (inc.ok()) {
					Edge e = inc.current();
					if (e.source == v)
						incidentEdges.add(e);
					else
						incidentEdges.add(inputGraph.getReverse(e));
					// At the seed node, the first edge appended from the upward list, lower edge
					// or downward list becomes referenceEdge; the upper-map edge is never chosen.
					if (v == seedNode && referenceEdge == null)
						referenceEdge = (Edge) incidentEdges.tail.value;
					if (edgeTypes.getInt(e) == 1) {
						if (v == e.target && firstIn == null)
							firstIn = e;
						if (v == e.source && lastOut == null)
							lastOut = e;
					} else

					if (edgeTypes.getInt(e) == 2) {
						if (v == e.source && firstIn == null)
							firstIn = inputGraph.getReverse(e);
						if (v == e.target && lastOut == null)
							lastOut = inputGraph.getReverse(e);
					}
					inc.next();
				}
			}
			Edge lo = (Edge) lowerMap.get(v);
			if (lo != null) {
				if (lo.source == v) {
					incidentEdges.add(lo);
					if (edgeTypes.getInt(lo) == 1 && lastOut == null)
						lastOut = lo;
				} else {
					incidentEdges.add(inputGraph.getReverse(lo));
					if (edgeTypes.getInt(lo) == 2 && lastOut == null)
						lastOut = inputGraph.getReverse(lo);
				}
				if (v == seedNode && referenceEdge == null)
					referenceEdge = (Edge) incidentEdges.tail.value;
			}
			if (out != null) {
				EdgeCursor inc = out.firstValue();
				while (inc.ok()) {
					Edge e = inc.current();
					if (e.source == v)
						incidentEdges.add(e);
					else
						incidentEdges.add(inputGraph.getReverse(e));
					if (v == seedNode && referenceEdge == null)
						referenceEdge = (Edge) incidentEdges.tail.value;
					if (edgeTypes.getInt(e) == 1) {
						if (lastOut == null && v == e.source)
							lastOut = e;
						// fixedOut lets only the first incoming edge found in the downward list
						// override firstIn from earlier steps.
						if (v == e.target && !fixedOut) {
							firstIn = e;
							fixedOut = true;
						}
					} else

					if (edgeTypes.getInt(e) == 2) {
						if (lastOut == null && v == e.target)
							lastOut = inputGraph.getReverse(e);
						if (v == e.source && !fixedOut) {
							firstIn = inputGraph.getReverse(e);
							fixedOut = true;
						}
					}
					inc.next();
				}
			}
			// Stores the reverse of firstIn, or null when none was found.
			edgeStates
					.setFirstIncoming(v, firstIn == null ? null : inputGraph
							.getReverse(firstIn));
			edgeStates.setFirstOutgoing(v, lastOut);
			indexComparator.order = incidentEdges;
			v.sortEdges(indexComparator);
			nodeIter.next();
		}
		this.graph.disposeNodeMap(upward);
		this.graph.disposeNodeMap(downward);
	}

	/**
	 * Parameter addedEdges holds the node order and hides the field of the same name, reached as
	 * this.addedEdges.
	 */
	private void addOrderingEdges(NodeMap upperMap, NodeMap lowerMap,
			NodeList addedEdges, int[] vertexOrder) {
		boolean[] noSink = new boolean[graph.nodes.count];
		boolean[] noSource = new boolean[graph.nodes.count];
		for (int i = 0; i < graph.nodes.count; i++)
			noSink[i] = noSource[i] = true;
		// noSink[i] stays true only if no edge reaches node i from an earlier position,
		// noSource[i] only if node i has no edge to a later one; for order a, b, c with the single
		// edge a to c, noSink stays true for a and b, noSource for b and c.
		if (keepOrder) {
			EdgeCursor c = graph.edges.cursor();
			while (c.ok()) {
				Edge e = c.current();
				if (vertexOrder[e.source.index()] < vertexOrder[e.target.index()]) {
					noSink[e.target.index()] = false;
					noSource[e.source.index()] = false;
				} else {
					noSink[e.source.index()] = false;
					noSource[e.target.index()] = false;
				}
				c.next();
			}
		}
		NodeIterator itN = addedEdges.nodes();
		Node2 cur = itN.node();
		itN.next();
		while (itN.ok()) {
			Node2 pred = cur;
			cur = itN.node();
			Edge e = (Edge) upperMap.get(cur);
			// The new edge pred to cur gets state 1 and becomes cur's upper and pred's lower
			// entry.
			if (e == null && (noSource[pred.index()] || noSink[cur.index()])) {
				e = graph.createEdge(pred, cur);
				inputGraph.registerEdge(e);
				upperMap.set(cur, e);
				lowerMap.set(pred, e);
				edgeStates.setEdgeState(e, 1);
				this.addedEdges.add(e);
			}
			itN.next();
		}
	}

	// Checks that only the first node in the order is a source and only the last one a sink.
	private void printVertexOrder(int[] order) {
		int n = graph.nodes.count;
		NodeIterator nodeIter = graph.nodes.cursor();
		// A single node is both first and last, so nothing is checked.
		if (nodeIter.size() == 1)
			return;
		while (nodeIter.ok()) {
			Node2 v = nodeIter.node();
			// Positions are 1-based: only position 1 may lack incoming edges and only position n
			// outgoing ones.
			if (order[v.index()] != 1 && v.inDegree == 0)
				throw new RuntimeException("Node " + v + " is an invalid source!");
			if (order[v.index()] != n && v.outDegree == 0)
				throw new RuntimeException("Node " + v + " is an invalid sink!");
			nodeIter.next();
		}
	}

	/**
	 * Records each state-0 edge in sourceEdges and orients it: state 1 when its source comes
	 * earlier in order, otherwise 2, including equal positions.
	 */
	private void classifyEdges(int[] order) {
		sourceEdges = new EdgeList();

		EdgeCursor c;
		for (c = graph.edges.cursor(); c.ok(); c.next()) {
			Edge e = c.current();
			if (edgeStates.getEdgeState(e) == 0) {
				sourceEdges.add(e);
				if (order[e.source.index()] < order[e.target.index()])
					edgeStates.setEdgeState(e, 1);
				else
					edgeStates.setEdgeState(e, 2);
			}
		}
	}

	private static EdgeRotation getEdgeStates(UpwardFlowLayout instance) {
		return instance.edgeStates;
	}
}
