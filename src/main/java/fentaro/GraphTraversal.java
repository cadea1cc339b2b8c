/*
 * Iterative depth-first search over a Graph, with overridable hooks for discovery, finish, edge
 * visits, backtracking and new roots. traverseFrom allocates a node mark map, plus a per-edge flag
 * store when undirected. It runs visitFrom from the root and, if visitAllNodes is set, from each
 * still unmarked node, then releases both stores in finally. visitFrom keeps one TraversalStack
 * frame per open node, holding its current edge and iteration state so nextEdge can resume where
 * it stopped.
 */
package fentaro;

public class GraphTraversal{

	private PropertyStore  weights;
	private int  discoveryTime;
	private int   finishCounter;
	public boolean visitAllNodes; 
	public boolean directed = false;
	protected NodeMap     nodeMark;
	/**
	 * Node marks: UNSET for unvisited, ENTERED while on the stack, FINISHED once popped.
	 */
	protected static final Object UNSET = null;
	protected static final Object ENTERED = new Object();
	protected static final Object FINISHED = new Object();

	/**
	 * One-byte scratch for nextEdge's iteration state, copied into and out of each stack frame.
	 */
	private final byte[]  edgeState = new byte[1];

	/** Creates a new instance of GraphTraversal */
	public GraphTraversal() {
		visitAllNodes = true;
	}	


	private void setDirected(boolean directed) {
		this.directed = directed;
	}


	private void setVisitAllNodes(boolean visitAllNodes) {
		this.visitAllNodes = visitAllNodes;
	}


	public void traverse(Graph graph) {
		if (graph.nodes.count == 0) return;
		traverseFrom(graph, graph.firstNode());
	}

	public final void traverseFrom(Graph graph, Node2 root) {
		if (root == null) return;
		nodeMark = graph.newNodeMap();
		// An undirected traversal flags each edge on first use, so an edge seen from both ends is
		// handled once.
		if (!directed) weights =  graph.newPropertyStore(); 
		discoveryTime = 0;
		finishCounter = 0;

		// Initial capacity is capped at 60; the stack grows on demand.
		int maxStackSize = Math.min(60, graph.nodes.count+3);
		TraversalStack stack = new TraversalStack(maxStackSize);

		try {
			visitFrom(stack, root);

			if (!visitAllNodes) return;
			for (NodeIterator iter = graph.nodes.nodeIterator(); iter.hasNext(); iter.advance()) {
				Node2 node = iter.current();
				if (nodeMark.getMark(node) != UNSET) continue;
				onNewRoot();
				visitFrom(stack, node);
			}

		} finally {
			graph.releaseNodeMap(nodeMark);
			nodeMark = null;
			if (!directed) {
				graph.releasePropertyStore(weights);
				weights = null;
			}
		}
	}

	/**
	 * state[0] drives edge iteration. 1 walks out-edges only (directed); 2 walks out-edges, then
	 * switches to in-edges; 3 walks in-edges by nextIn. A null return ends the node's edges.
	 */
	private final Edge nextEdge(Node2 node, Edge edge, byte[] state) {
		switch (state[0]) {
			case 0: 
				if (directed) {
					state[0] = 1;
					return node.firstOut;
				} else if (node.firstOut != null) {
					state[0] = 2;
					return node.firstOut;
				} else {
					state[0] = 3;
					return node.firstIn;
				}
			case 1: return edge.nextOut;
			case 2: if (edge.nextOut != null)
				return edge.nextOut;
				else {
					state[0] = 3;
					return node.firstIn;
				}
			case 3: return edge.nextIn;
			default: throw new InternalError();
		}
	}

	private final void visitFrom(TraversalStack stack, Node2 root) {
		edgeState[0] = 0;
		nodeMark.setMark(root, ENTERED);
		onDiscover(root,  ++discoveryTime);
		Edge edge = nextEdge(root, null, edgeState);
		stack.push(root, edge, edgeState[0], discoveryTime);
		Node2 node = root;

		while (!stack.isEmpty()) {
			edge = stack.topEdge();
			edgeState[0] = stack.topState();

			while (edge != null) {
				// Already-used edges are skipped without a visitEdge call.
				if (!directed && weights.getFlag(edge)) { 
					edge = nextEdge(node, edge, edgeState); 
					stack.updateTop(edge, edgeState[0]);
					continue;
				}
				Node2 other;
				if (!directed) {
					weights.setFlag(edge, true);
					other = edge.opposite(node);
				} else
					other = edge.target;
				Object mark = nodeMark.getMark(other);
				if (mark == UNSET) {
					// For a tree edge the hook runs before the target is marked ENTERED, so
					// overrides still see it as UNSET.
					visitEdge(edge, other, true);
					nodeMark.setMark(other, ENTERED);
					node = other;
					onDiscover(node,  ++discoveryTime);
					edgeState[0] = 0;
					edge = nextEdge(node, null, edgeState); 
					stack.push(node, edge, edgeState[0], discoveryTime);
				} else {
					visitEdge(edge, other, false);
					edge = nextEdge(node, edge, edgeState); 
					stack.updateTop(edge, edgeState[0]);
				}
			}

			// The time passed here is the node's discovery time stored in its frame, and
			// finishCount is the running finish number.
			onFinish(node, stack.indices[stack.top],  ++finishCounter);
			nodeMark.setMark(node, FINISHED);
			stack.top--;
			if (!stack.isEmpty()) {
				// The parent frame still holds the tree edge to the finished child, which
				// onBacktrack receives before the parent advances past it.
				edge = stack.topEdge();
				onBacktrack(edge, node);
				node = stack.nodes[stack.top];
				edgeState[0] = stack.topState();
				edge = nextEdge(node, edge, edgeState);
				stack.updateTop(edge, edgeState[0]);
			}
		}
	}

	public void onDiscover(Node2 node,  int time) {
	}

	public void onFinish(Node2 node, int time, int finishCount) {	
	}

	public void visitEdge(Edge edge, Node2 other, boolean treeEdge) {
	}	

	protected void onBacktrack(Edge edge, Node2 onto) {
	}

	protected void onNewRoot() {
	}
}
