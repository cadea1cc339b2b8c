/*
 * Computes a node order and an order of edges around each node for the graph behind a Flags2
 * wrapper. layout numbers the nodes through findPlanarSubgraph, which uses one collected queue or
 * the best of several randomized ones. It then lets a LayerOrdering fill lub.result and its upper
 * and lower sets, and marks each node's edges to its queue neighbours with partitionEdges. Finally
 * orderIncidentEdges rewrites every node's edge order. The getters answer only after layout has
 * finished and set ready; the private helpers write debug output or build a coordinate drawing.
 */
package fentaro;

import java.util.ArrayList;

/**
 * Planarizes a graph: orders its nodes, determines the edges to hide and
 * orders the edges around each node.
 */
public class PlanarizationLayout implements LayoutAlgorithm2 {
	/**
	 * Set to true only at the end of layout, including the empty-graph return; the three getters
	 * throw until then.
	 */
	public boolean ready;
	/**
	 * When null, it is picked at the seed node in orderIncidentEdges or falls back to the graph's
	 * first edge; a value set before layout is kept.
	 */
	public Edge referenceEdge = null;
	public EdgeList planarEdges;
	public PropertyStore unitCosts;
	public AbstractCollector pathSelector;
	public Node2 firstNode = null;
	public Node2 lastNode = null;
	/**
	 * The first node in the final queue with nonzero degree; orderIncidentEdges takes the
	 * reference edge from this node's edges.
	 */
	public Node2 seedNode = null;
	public boolean randomized;
	/**
	 * Upper bound on randomized rounds in findPlanarSubgraph; the rounds also stop early once one
	 * of them yields an empty result.
	 */
	public int maxIterations = 50;
	public Flags2 inputGraph;
	public Graph graph;
	public UpwardEdgeComparator upwardComparator;
	public DownwardEdgeComparator downwardComparator;
	public EdgeIndexComparator indexComparator;

	public PlanarizationLayout() {
		this.ready = false;
		this.upwardComparator = new UpwardEdgeComparator();
		this.downwardComparator = new DownwardEdgeComparator();
		this.indexComparator = new EdgeIndexComparator();
		this.pathSelector = new AbstractCollector();
		// UnitCostFunction2 reports cost 1 for every key, so the layering weighs all elements
		// equally.
		this.unitCosts = new UnitCostFunction2((byte) 0);
	}

	private void setRandomized(boolean b) {
		this.randomized = b;
	}

	private boolean isRandomized() {
		return this.randomized;
	}

	private void setMaxIterations(int n) {
		this.maxIterations = n;
	}

	private int getMaxIterations() {
		return this.maxIterations;
	}

	@Override
	public final EdgeList getPlanarEdges() {
		// ready stays false until layout has run to its end, so calling this earlier throws.
		if (this.ready) {
			return this.planarEdges;
		} else {
			throw new RuntimeException(
				"Invalid Execution Order: call 'createPlanarization' first!");
		}
	}

	public Node2 getSourceNode() {
		if (this.ready) {
			return this.firstNode;
		} else {
			throw new RuntimeException(
				"Invalid Execution Order: call 'assignUpward' first!");
		}
	}

	public Node2 getSinkNode() {
		if (this.ready) {
			return this.lastNode;
		} else {
			throw new RuntimeException(
				"Invalid Execution Order: call 'assignUpward' first!");
		}
	}

	@Override
	public void layout(Flags2 inputGraph) {
		this.inputGraph = inputGraph;
		this.graph = inputGraph.getGraph();
		// With no nodes or no edges there is nothing to order: the result is an empty list and the
		// graph's edge order is left as it is.
		if (this.graph.nodes.count == 0 || this.graph.edges.count == 0) {
			this.planarEdges = new EdgeList();
			this.ready = true;
			return;
		}
		this.pathSelector.init(this.graph);
		this.pathSelector.randomized = this.randomized;
		// Indexed by node.index() and filled with 1-based queue positions; for example, the third
		// node in the queue gets 3.
		int[] vertexOrder = new int[this.graph.nodes.count];
		LayerOrdering lub = new LayerOrdering(this.graph, this.unitCosts);
		NodeList nodeQueue = this.findPlanarSubgraph(vertexOrder, lub);
		// Runs the ordering again on the chosen queue, so lub.result, lub.upper and lub.lower
		// belong to that order and not to the last randomized round.
		lub.computeOrder(nodeQueue, vertexOrder);
		this.planarEdges = lub.result;
		NodeMap upper = this.graph.newNodeMap();
		NodeMap lower = this.graph.newNodeMap();
		// upper and lower must be filled before orderIncidentEdges, which places each node's upper
		// edge first and its lower edge after the sorted upper set.
		PlanarizationLayout.partitionEdges(upper, lower, nodeQueue);
		this.orderIncidentEdges(
			new EdgeList(lub.upper.iterator()),
			new EdgeList(lub.lower.iterator()),
			upper,
			lower,
			vertexOrder);
		this.graph.disposeNodeMap(upper);
		this.graph.disposeNodeMap(lower);
		// Rebuild runs only after every node's edge order is set; the reference edge is then
		// passed on through mirrorEdge, with graph.firstEdge() as the fallback when the seed node
		// gave none.
		this.inputGraph.rebuild();
		if (this.referenceEdge == null) {
			this.referenceEdge = this.graph.firstEdge();
		}
		this.inputGraph.setReference(
			this.inputGraph.mirrorEdge(this.referenceEdge));
		this.ready = true;
	}

	public final NodeList findPlanarSubgraph(
		int[] vertexOrder,
		LayerOrdering lub) {
		NodeList nodeQueue = new NodeList();
		NodeList bestQueue = null;
		if (this.randomized) {
			// m holds the smallest result size seen so far; starting at MAX_VALUE makes the first
			// round always win.
			int m = Integer.MAX_VALUE;
			// Stops after maxIterations rounds or as soon as a round's result is empty, since a
			// size of zero cannot be beaten.
			for (int i = 0; i < this.maxIterations && m > 0; ++i) {
				this.pathSelector.collect(nodeQueue);
				NodeIterator rut = nodeQueue.cursor();
				int queueIndex = 1;
				while (rut.hasCurrent()) {
					// Each round renumbers vertexOrder from the queue it just collected, before
					// computeOrder reads it.
					vertexOrder[rut.current().index()] = queueIndex++;
					rut.advance();
				}
				lub.computeOrder(nodeQueue, vertexOrder);
				this.planarEdges = lub.result;
				// keep the node order that leaves the fewest edges out
				if (m > this.planarEdges.size()) {
					m = this.planarEdges.size();
					// Copies the queue node by node, because nodeQueue is the same list object
					// handed to every collect call.
					bestQueue = new NodeList();
					rut = nodeQueue.cursor();
					while (rut.hasCurrent()) {
						bestQueue.addLast(rut.current());
						rut.advance();
					}
				}
				// Hides this round's result edges in the graph before the next round collects a
				// new queue.
				EdgeCursor ec = this.planarEdges.cursor();
				while (ec.hasCurrent()) {
					this.graph.hideEdge(ec.current());
					ec.advance();
				}
			}
			nodeQueue = bestQueue;
		} else {
			this.pathSelector.collect(nodeQueue);
			bestQueue = nodeQueue;
		}
		// Final numbering from the kept queue, with positions running 1..n in queue order.
		int k = 1;
		NodeIterator rut = bestQueue.cursor();
		while (rut.hasCurrent()) {
			vertexOrder[rut.current().index()] = k++;
			rut.advance();
		}
		// Source and sink are the queue's first and last nodes.
		rut = nodeQueue.cursor();
		rut.moveToFirst();
		this.firstNode = rut.current();
		rut.moveToLast();
		this.lastNode = rut.current();
		rut = nodeQueue.cursor();
		Node2 n;
		// Skips isolated nodes so the reference edge comes from a node that has edges; if all
		// nodes are isolated, seedNode keeps its earlier value.
		while (rut.hasCurrent()) {
			n = rut.current();
			if (n.degree() != 0) {
				this.seedNode = n;
				break;
			}
			rut.advance();
		}
		return nodeQueue;
	}

	/**
	 * Clears upper and lower for every queued node, then stores for each node an edge to its queue
	 * predecessor as upper and an edge to its successor as lower. For the queue a, b, c, an edge
	 * b–a becomes upper[b] and b–c becomes lower[b]. The head never gets an upper edge and the
	 * tail never gets a lower one. If several edges join the same pair of nodes, the last one in
	 * the node's edge cursor wins.
	 */
	public static void partitionEdges(
		NodeMap upper,
		NodeMap lower,
		NodeList nodeQueue) {
		Node2 n;
		NodeIterator rut = nodeQueue.cursor();
		while (rut.hasCurrent()) {
			n = rut.current();
			upper.set(n, null);
			lower.set(n, null);
			rut.advance();
		}
		rut = nodeQueue.cursor();
		Edge alpha;
		while (rut.hasCurrent()) {
			n = rut.current();
			// The list cell of n gives access to its queue neighbours through previousOf and
			// nextOf.
			ListNode2 nut = nodeQueue.findNode(n);
			EdgeCursor ec = n.edgeCursor();
			while (ec.hasCurrent()) {
				alpha = ec.current();
				// The head and tail checks come first and short-circuit, so previousOf is never
				// read at the head and nextOf never at the tail.
				if (n != (Node2) nodeQueue.head.value && (alpha.opposite(n)
					== (Node2) NodeList.previousOf(nut).value)) {
					upper.set(n, alpha);
				} else if (n != (Node2) nodeQueue.tail.value && (alpha.opposite(
					n) == (Node2) NodeList.nextOf(nut).value)) {
					lower.set(n, alpha);
				}
				ec.advance();
			}
			rut.advance();
		}
	}

	/**
	 * Adds each edge to the lists of both of its endpoints, creating a node's list with its first
	 * edge, so each node's entry holds all of its edges from the given list; a self-loop appears
	 * twice in its node's list.
	 */
	public static void groupEdgesByNode(EdgeList edges, NodeMap incidentEdges) {
		Edge alpha;
		Node2 src, trg;
		EdgeCursor ec = edges.cursor();
		while (ec.hasCurrent()) {
			alpha = ec.current();
			src = alpha.source;
			trg = alpha.target;
			if (incidentEdges.get(src) == null) {
				EdgeList el = new EdgeList();
				el.add(alpha);
				incidentEdges.set(src, el);
			} else {
				((EdgeList) incidentEdges.get(src)).add(alpha);
			}
			if (incidentEdges.get(trg) == null) {
				EdgeList el = new EdgeList();
				el.add(alpha);
				incidentEdges.set(trg, el);
			} else {
				((EdgeList) incidentEdges.get(trg)).add(alpha);
			}
			ec.advance();
		}
	}

	/**
	 * Rebuilds the edge order around every node from its upper edge, its
	 * sorted edges of the first set, its lower edge and its sorted edges
	 * of the second set.
	 */
	public void orderIncidentEdges(
		EdgeList posEdges,
		EdgeList negEdges,
		NodeMap upper,
		NodeMap lower,
		int[] vertexOrder) {
		Edge alpha;
		Node2 node;
		NodeMap incidentPosEdges = this.graph.newNodeMap();
		NodeMap incidentNegEdges = this.graph.newNodeMap();
		PlanarizationLayout.groupEdgesByNode(posEdges, incidentPosEdges);
		PlanarizationLayout.groupEdgesByNode(negEdges, incidentNegEdges);
		// Registers all graph edges with inputGraph before any reverseEdge call below.
		this.reinsertEdges();
		// Both comparators share vertexOrder; only their node field changes from node to node.
		this.upwardComparator.positions = vertexOrder;
		this.downwardComparator.positions = vertexOrder;
		EdgeList edges, em1, em2;
		NodeIterator rut = this.graph.nodes.cursor();
		while (rut.hasCurrent()) {
			node = rut.current();
			edges = new EdgeList();
			// A node with no edges in a set gets null and skips that part of its edge order.
			em1 = (EdgeList) incidentPosEdges.get(node);
			if (em1 != null) {
				this.upwardComparator.node = node;
				em1.sort(this.upwardComparator);
			}
			em2 = (EdgeList) incidentNegEdges.get(node);
			if (em2 != null) {
				this.downwardComparator.node = node;
				em2.sort(this.downwardComparator);
			}
			// Each edge is added in the orientation leaving node, using the edge returned by
			// inputGraph.reverseEdge when node is the target. The edge order is the upper edge,
			// the sorted upper set, the lower edge, then the sorted lower set.
			alpha = (Edge) upper.get(node);
			if (alpha != null) {
				if (alpha.source == node) {
					edges.add(alpha);
				} else {
					edges.add(this.inputGraph.reverseEdge(alpha));
				}
			}
			if (em1 != null) {
				EdgeCursor ec = em1.cursor();
				while (ec.hasCurrent()) {
					alpha = ec.current();
					if (alpha.source == node) {
						edges.add(alpha);
					} else {
						edges.add(this.inputGraph.reverseEdge(alpha));
					}
					// the edge just added at the seed node becomes the reference edge
					if (node == this.seedNode && this.referenceEdge == null) {
						this.referenceEdge = (Edge) edges.tail.value;
					}
					ec.advance();
				}
			}
			alpha = (Edge) lower.get(node);
			if (alpha != null) {
				if (alpha.source == node) {
					edges.add(alpha);
				} else {
					edges.add(this.inputGraph.reverseEdge(alpha));
				}
				// At the seed node, only the first edge added after its upper edge sets
				// referenceEdge; the upper edge itself never does.
				if (node == this.seedNode && this.referenceEdge == null) {
					this.referenceEdge = (Edge) edges.tail.value;
				}
			}
			if (em2 != null) {
				EdgeCursor ec = em2.cursor();
				while (ec.hasCurrent()) {
					alpha = ec.current();
					if (alpha.source == node) {
						edges.add(alpha);
					} else {
						edges.add(this.inputGraph.reverseEdge(alpha));
					}
					// the edge just added at the seed node becomes the reference edge
					if (node == this.seedNode && this.referenceEdge == null) {
						this.referenceEdge = (Edge) edges.tail.value;
					}
					ec.advance();
				}
			}
			// The comparator ranks each of node's edges by its index in the list just built, so
			// reorderEdges follows that list.
			this.indexComparator.order = edges;
			node.reorderEdges(this.indexComparator);
			rut.advance();
		}
		this.graph.disposeNodeMap(incidentPosEdges);
		this.graph.disposeNodeMap(incidentNegEdges);
	}

	public void reinsertEdges() {
		// Iterates over a copy of the edges taken before the first registerEdge call.
		EdgeList memento = new EdgeList(this.graph.edges.cursor());
		EdgeCursor ec = memento.cursor();
		while (ec.hasCurrent()) {
			this.inputGraph.registerEdge(ec.current());
			ec.advance();
		}
	}

	public void reset() {
		// nothing to do
	}

	// for Debugging PlarizationLayout
	private void printVertexOrder(int[] vertexOrder) {
		// Logs each node with its 1-based position from vertexOrder.
		DebugLog.print(0, "VERTEX ORDER");
		Node2 node;
		NodeIterator rut = this.graph.nodes.cursor();
		while (rut.hasCurrent()) {
			node = rut.current();
			DebugLog.print(
				0,
				"Node: " + node + " index: " + vertexOrder[node.index()]);
			rut.advance();
		}
	}

	/**
	 * Logs the two given edge sets, then planarEdges under the label of hidden edges.
	 */
	private void printEdgePartition(ArrayList a, ArrayList b) {
		DebugLog.print(0, "EDGE PARTITION RESULT");
		DebugLog.print(0, "SET ONE");
		for (int i = 0; i < a.size(); ++i) {
			DebugLog.print(
				0,
				" edge: " + a.get(i));
		}
		DebugLog.print(0, "SET TWO");
		for (int i = 0; i < b.size(); ++i) {
			DebugLog.print(
				0,
				" edge: " + b.get(i));
		}
		DebugLog.print(0, "HIDDEN EDGES");
		EdgeCursor ec = this.planarEdges.cursor();
		while (ec.hasCurrent()) {
			DebugLog.print(
				0,
				" edge: " + ec.current());
			ec.advance();
		}
	}

	/**
	 * Assigns edge coordinates which result from the ordering of
	 * the nodes.
	 */
	private void assignEdgeCoordinates(
		EdgeList posEdges,
		EdgeList negEdges,
		int[] vertexOrder) {
		NodeIterator nit = this.graph.nodes.cursor();
		// Nodes are placed on one horizontal line, 40 apart by position; each edge gets one bend
		// point whose distance from the line grows by 20 per position spanned.
		int dx = 40;
		int dy = 20;
		Node2 node;
		RectangleLayout rl;
		LayoutDataStore drawing = new LayoutDataStore();
		while (nit.hasCurrent()) {
			node = nit.current();
			rl = new RectangleLayout();
			rl.setSize(20., 20.);
			rl.setLocation(vertexOrder[node.index()] * dx, 0.);
			drawing.putNodeLayout(node, rl);
			nit.advance();
		}
		EdgeLayoutImpl el;
		EdgeCursor ec = posEdges.cursor();
		int l, sign;
		while (ec.hasCurrent()) {
			el = new EdgeLayoutImpl();
			l = vertexOrder[ec.current().target.index()]
				- vertexOrder[ec.current().source.index()];
			// For a positive span l, the bend sits above the line at y = -l*20; a span of 2 gives
			// -40.
			el.addPoint(vertexOrder[ec.current().index()] * dx + l * dx / 2 + 10, -l * dy);
			drawing.putEdgeLayout(ec.current(), el);
			ec.advance();
		}
		ec = negEdges.cursor();
		while (ec.hasCurrent()) {
			el = new EdgeLayoutImpl();
			l = vertexOrder[ec.current().target.index()]
				- vertexOrder[ec.current().source.index()];
			sign = 1;
			// sign is 1, so these bends go below the line: a source at position 1 and a target at
			// position 3 give l = 2, x = 40 + 40 + 10 = 90 and y = 40.
			el.addPoint(vertexOrder[ec.current().source.index()] * dx + l * dx / 2 + 10, sign * l * dy);
			drawing.putEdgeLayout(ec.current(), el);
			ec.advance();
		}
	}

	// for Debugging
	private void printIncidentEdges(
		NodeMap incidentPosEdges,
		NodeMap incidentNegEdges,
		PropertyStore upper,
		PropertyStore lower) {
		// Logs, for each node, its lower edge, its upper edge and its edges in both incident sets.
		DebugLog.print(
			0,
			"INCIDENT EDGES");
		EdgeList em;
		NodeIterator rut = this.graph.nodes.cursor();
		while (rut.hasCurrent()) {
			Node2 node = rut.current();
			DebugLog.print(
				0,
				" Node: " + node + " ->: " + (Edge)lower.get(node));
			DebugLog.print(
				0,
				" Node: " + node + " <-: " + (Edge)upper.get(node));
			em = (EdgeList) incidentPosEdges.get(node);
			if (em != null) {
				EdgeCursor ec = em.cursor();
				while (ec.hasCurrent()) {
					DebugLog.print(
						0,
						"  MIS1: Node: " + node + " Edge: " + ec.current());
					ec.advance();
				}
			}
			em = (EdgeList) incidentNegEdges.get(node);
			if (em != null) {
				EdgeCursor ec = em.cursor();
				while (ec.hasCurrent()) {
					DebugLog.print(
						0,
						"  MIS2: Node: " + node + " Edge: " + ec.current());
					ec.advance();
				}
			}
			rut.advance();
		}
	}

}
