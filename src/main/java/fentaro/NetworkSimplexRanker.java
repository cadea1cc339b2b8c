package fentaro;

import java.util.ArrayList;

/**
 * Assigns integer ranks to nodes by keeping a spanning tree of tight edges and swapping out tree
 * edges whose cut value is negative. An edge is tight when its target rank minus its source rank
 * equals its weight.
 */
final class NetworkSimplexRanker {
	// ----- instance fields -----

	private Graph graph;
	private int[] minLengths;
	private int[] weights;
	private int[] rank;
	private int[] cutValues;

	private int nodeCount;
	private int edgeCount;
	private Node2 root;
	/**
	 * Each edge has two list nodes so that it can sit in a child list and in tightEdges at the
	 * same time.
	 */
	private ListNode[] treeLinks;
	private ListNode[] tightLinks;
	private IntrusiveList[] treeEdges;
	private int[] postOrder;
	private int[] lowBound;
	private int[] highBound;
	private Edge[] parentEdge;
	private IntrusiveList tightEdges;
	private ListNode searchCursor;
	private boolean[] inTree;
	private boolean[] direction;
	private int[] visitCount;
	private int[] stack;
	private int[] offsets;
	private Edge[] edges;
	private int[] tail;
	private int[] head;
	private ArrayList pathUp;
	private ArrayList pathDown;

	// ----- implementation -----

	private int rank(Graph graph, NodeMap ranks, PropertyReader minLens, PropertyReader weights) {
		// Long.MAX_VALUE means no time limit.
		return solve(graph, ranks, minLens, weights, null, null, false, Long.MAX_VALUE);

	}

	private int rankWithin(Graph graph, NodeMap ranks, PropertyReader minLens, PropertyReader weights, long timeoutTime) {
		return solve(graph, ranks, minLens, weights, null, null, false, timeoutTime);

	}

	private int rankFrom(Graph graph, NodeMap ranks, PropertyReader minLens, PropertyReader weights, PropertyReader inTreeEdges, Node2 root, boolean useInitialRanks) {
		return solve(graph, ranks, minLens, weights, inTreeEdges, root, useInitialRanks, Long.MAX_VALUE);
	}

	/**
	 * Computes vertex ranks.
	 * 
	 * @param graph
	 *            graph data structure
	 * @param ranks
	 *            property used to store the computed rank for each node
	 * @return the number of layers
	 */
	public final int solve(Graph graph, NodeMap ranks, PropertyReader minLens, PropertyReader weights, PropertyReader inTreeEdges, Node2 root, boolean useInitialRanks, long timeoutTime) {
		// No nodes give 0 layers, and a single node gets rank 0 and one layer; neither case needs
		// a tree.
		if (graph.nodes.size <= 0)
			return 0;
		if (graph.nodes.size == 1) {
			ranks.put(graph.firstNode(), 0);
			return 1;
		}

		// Start time. timeoutTime is compared with the milliseconds elapsed since here, so it acts
		// as a budget, and Long.MAX_VALUE never runs out. Once it is used up, the cut value pass
		// and the exchange loop are skipped and the ranks are written out as they stand.
		long timeout = System.currentTimeMillis();

		// ----- Initialization
		this.graph = graph;

		this.nodeCount = this.graph.nodes.size;
		this.edgeCount = this.graph.edges.size;

		// Get arrays of (special) edge values

		// minimum edge length
		this.minLengths = new int[this.edgeCount];
		if (minLens != null) {
			EdgeCursor ec = this.graph.edges.cursor();
			while (ec.hasNext()) {
				Edge e = ec.current();
				this.minLengths[e.index()] = minLens.getInt(e);
				ec.advance();
			}
		} else {
			for (int i = 0; i < this.minLengths.length; ++i)
				this.minLengths[i] = 1;
		}

		// edge weights
		this.weights = new int[this.edgeCount];
		if (weights != null) {
			EdgeCursor ec = this.graph.edges.cursor();
			while (ec.hasNext()) {
				Edge e = ec.current();
				this.weights[e.index()] = weights.getInt(e);
				ec.advance();
			}
		} else {
			for (int i = 0; i < this.minLengths.length; ++i)
				this.weights[i] = 1;
		}

		// Initialize ranks
		this.rank = new int[this.nodeCount];
		// Ranks from the map are taken unchanged.
		if (useInitialRanks) {
			NodeIterator ni = this.graph.nodes.iterator();
			while (ni.hasNext()) {
				Node2 v = ni.current();
				rank[v.index()] = ranks.getInt(v);
				ni.advance();
			}
		} else {
			// compute initial ranks as longest paths
			NodeIterator nc = CycleChecker.order(this.graph).iterator();
			while (nc.hasNext()) {
				Node2 v = nc.current();
				int j = rank[v.index()];
				EdgeCursor ec2 = v.outEdges();
				while (ec2.hasNext()) {
					Edge ee = ec2.current();
					// The target is raised to at least the source rank plus the edge weight. A
					// source at 2 with weight 1 lifts the target to 3, or leaves it if already
					// higher.
					if (j + this.weights[ee.index()] > rank[ee.target.index()])
						rank[ee.target.index()] = j + this.weights[ee.index()];
					ec2.advance();
				}
				nc.advance();
			}
		}

		// Register graph traversal results and other computed metrics
		this.postOrder = new int[this.nodeCount];
		this.lowBound = new int[this.nodeCount];
		this.highBound = new int[this.nodeCount];
		this.parentEdge = new Edge[this.nodeCount];
		this.cutValues = new int[this.edgeCount];
		// This list holds only the tree edges, and findNegativeCutEdge scans it.
		this.tightEdges = new IntrusiveList();

		// Make a spanning tree
		if (root == null)
			this.root = this.graph.nodes.iterator().current();
		else
			this.root = root;
		this.treeLinks = new ListNode[this.edgeCount];
		this.tightLinks = new ListNode[this.edgeCount];

		EdgeCursor ec = this.graph.edges.cursor();
		while (ec.hasNext()) {
			Edge e = ec.current();
			int eIndex = e.index();
			this.treeLinks[eIndex] = new ListNode(eIndex, e);
			this.tightLinks[eIndex] = new ListNode(eIndex, e);
			ec.advance();
		}

		this.treeEdges = new IntrusiveList[this.nodeCount];
		for (int i = 0; i < this.treeEdges.length; ++i)
			this.treeEdges[i] = new IntrusiveList();

		// Make feasible spanning tree
		this.inTree = new boolean[this.edgeCount];

		// The caller's tree marks are taken as given, with no tightness check here.
		if (inTreeEdges != null) {
			EdgeCursor ec2 = this.graph.edges.cursor();
			while (ec2.hasNext()) {
				Edge e = ec2.current();
				if (inTreeEdges.getBoolean(e)) {
					inTree[e.index()] = true;
				}
				ec2.advance();
			}
		} else {
			new TightTreeBuilder().solve(graph, rank, this.weights, timeoutTime);
			// mark tight edges reachable from the root as tree edges
			ArrayList stack = new ArrayList();
			stack.add(this.root);
			boolean[] visited = new boolean[nodeCount];
			// One cursor per node is kept across visits, so returning to a node resumes its
			// edge scan where it stopped.
			EdgeCursor[] ecA = new EdgeCursor[nodeCount];
			NodeIterator ni = this.graph.nodes.iterator();
			while (ni.hasNext()) {
				ecA[ni.current().index()] = ni.current().edges();
				ni.advance();
			}
			Node2 v, w;
			while (!stack.isEmpty()) {
				v = (Node2) stack.get(stack.size() - 1);
				visited[v.index()] = true;
				EdgeCursor ec2 = ecA[v.index()];
				while (ec2.hasNext()) {
					Edge e = ec2.current();
					w = e.opposite(v);
					// Edges of both directions are scanned; w is the other end.
					if (!visited[w.index()] && rank[e.target.index()] - rank[e.source.index()] - this.weights[e.index()] == 0) {
						inTree[e.index()] = true;
						stack.add(w);
						// Pushing one child per pass keeps the walk depth first.
						break;
					} else
						ec2.advance();
				}
				// A node is popped only when its scan ended without pushing a child.
				if (stack.get(stack.size() - 1) == v)
					stack.remove(stack.size() - 1);
			}
		}

		// Grow tight tree
		growTightTree();

		// Register search state
		this.searchCursor = this.tightEdges.head;

		// Declare working areas
		this.direction = new boolean[this.edgeCount];
		this.visitCount = new int[this.nodeCount];
		this.offsets = new int[this.nodeCount];

		// Initialize arrays for fast access
		this.tail = new int[this.edgeCount];
		this.head = new int[this.edgeCount];

		this.edges = this.graph.edgeArray();
		// These arrays are filled by position in edgeArray but read elsewhere with e.index(),
		// which relies on the two agreeing.
		for (int i = 0; i < this.edgeCount; ++i) {
			Edge e = this.edges[i];
			this.tail[i] = e.source.index();
			this.head[i] = e.target.index();
		}

		// initialize structures used to find split edge when exchanging tree
		// edges
		this.pathUp = new ArrayList(this.nodeCount);
		this.pathDown = new ArrayList(this.nodeCount);

		this.stack = new int[this.nodeCount];

		// ------ Iteration
		if (timeoutTime - System.currentTimeMillis() + timeout > 0) {
			computeCutValues();
		}

		Edge e2;
		// Each pass swaps a negative-cut tree edge for a replacement. The loop ends when none is
		// negative or the budget is spent.
		while (System.currentTimeMillis() - timeout < timeoutTime && (e2 = findNegativeCutEdge()) != null)
			exchangeTreeEdge(e2, findReplacementEdge(e2));

		int layerCount = normalizeRanks();

		NodeIterator ni = graph.nodes.iterator();
		while (ni.hasNext()) {
			ranks.put(ni.current(), rank[ni.current().index()]);
			ni.advance();
		}

		return layerCount;
	}

	/**
	 * Repeats solve's setup up to the first cut value pass. It reads this.graph, so that field
	 * must be set first.
	 */
	private void initialize(NodeMap ranks, PropertyReader minLens, PropertyReader weights, boolean useInitialRanks, Node2 root, PropertyReader inTreeEdges, long timeoutTime, long timeout) {
		// ----- Switch to arrays of (special) edge values

		this.nodeCount = this.graph.nodes.size;
		this.edgeCount = this.graph.edges.size;

		// minimum edge length
		this.minLengths = new int[this.edgeCount];
		if (minLens != null) {
			EdgeCursor ec = this.graph.edges.cursor();
			while (ec.hasNext()) {
				Edge e = ec.current();
				this.minLengths[e.index()] = minLens.getInt(e);
				ec.advance();
			}
		} else {
			for (int i = 0; i < this.minLengths.length; ++i)
				this.minLengths[i] = 1;
		}

		// edge weights
		this.weights = new int[this.edgeCount];
		if (weights != null) {
			EdgeCursor ec = this.graph.edges.cursor();
			while (ec.hasNext()) {
				Edge e = ec.current();
				this.weights[e.index()] = weights.getInt(e);
				ec.advance();
			}
		} else {
			for (int i = 0; i < this.minLengths.length; ++i)
				this.weights[i] = 1;
		}

		// Initialize ranks
		this.rank = new int[this.nodeCount];
		if (useInitialRanks) {
			NodeIterator ni = this.graph.nodes.iterator();
			while (ni.hasNext()) {
				Node2 v = ni.current();
				rank[v.index()] = ranks.getInt(v);
				ni.advance();
			}
		} else {
			// compute initial ranks as longest paths
			NodeIterator nc = CycleChecker.order(graph).iterator();
			while (nc.hasNext()) {
				Node2 v = nc.current();
				int j = rank[v.index()];
				EdgeCursor ec2 = v.outEdges();
				while (ec2.hasNext()) {
					Edge ee = ec2.current();
					if (j + this.weights[ee.index()] > rank[ee.target.index()])
						rank[ee.target.index()] = j + this.weights[ee.index()];
					ec2.advance();
				}
				nc.advance();
			}
		}

		// ----- Register graph traversal results and other computed metrics
		this.postOrder = new int[this.nodeCount];
		this.lowBound = new int[this.nodeCount];
		this.highBound = new int[this.nodeCount];
		this.parentEdge = new Edge[this.nodeCount];
		this.cutValues = new int[this.edgeCount];
		this.tightEdges = new IntrusiveList();

		// ----- Make a spanning tree
		if (root == null)
			this.root = this.graph.nodes.iterator().current();
		else
			this.root = root;
		this.treeLinks = new ListNode[this.edgeCount];
		this.tightLinks = new ListNode[this.edgeCount];

		EdgeCursor ec = this.graph.edges.cursor();
		while (ec.hasNext()) {
			Edge e = ec.current();
			int eIndex = e.index();
			this.treeLinks[eIndex] = new ListNode(eIndex, e);
			this.tightLinks[eIndex] = new ListNode(eIndex, e);
			ec.advance();
		}

		this.treeEdges = new IntrusiveList[this.nodeCount];
		for (int i = 0; i < this.treeEdges.length; ++i)
			this.treeEdges[i] = new IntrusiveList();

		// ----- Make feasible spanning tree
		this.inTree = new boolean[this.edgeCount];

		if (inTreeEdges != null) {
			EdgeCursor ec2 = this.graph.edges.cursor();
			while (ec2.hasNext()) {
				Edge e = ec2.current();
				if (inTreeEdges.getBoolean(e)) {
					inTree[e.index()] = true;
				}
				ec2.advance();
			}
		} else {
			new TightTreeBuilder().solve(graph, rank, this.weights, timeoutTime);
			// mark tight edges reachable from the root as tree edges
			ArrayList stack = new ArrayList();
			stack.add(this.root);
			boolean[] visited = new boolean[nodeCount];
			EdgeCursor[] ecA = new EdgeCursor[nodeCount];
			NodeIterator ni = this.graph.nodes.iterator();
			while (ni.hasNext()) {
				ecA[ni.current().index()] = ni.current().edges();
				ni.advance();
			}
			Node2 v, w;
			while (!stack.isEmpty()) {
				v = (Node2) stack.get(stack.size() - 1);
				visited[v.index()] = true;
				EdgeCursor ec2 = ecA[v.index()];
				while (ec2.hasNext()) {
					Edge e = ec2.current();
					w = e.opposite(v);
					if (!visited[w.index()] && rank[e.target.index()] - rank[e.source.index()] - this.weights[e.index()] == 0) {
						inTree[e.index()] = true;
						stack.add(w);
						break;
					} else
						ec2.advance();
				}
				if (stack.get(stack.size() - 1) == v)
					stack.remove(stack.size() - 1);
			}
		}

		// ----- Grow tight tree
		growTightTree();

		// ----- Register search state
		this.searchCursor = this.tightEdges.head;

		// ----- Declare working areas
		this.direction = new boolean[this.edgeCount];
		this.visitCount = new int[this.nodeCount];
		this.offsets = new int[this.nodeCount];

		// initialize arrays for fast access
		this.tail = new int[this.edgeCount];
		this.head = new int[this.edgeCount];

		this.edges = this.graph.edgeArray();
		for (int i = 0; i < this.edgeCount; ++i) {
			Edge e = this.edges[i];
			this.tail[i] = e.source.index();
			this.head[i] = e.target.index();
		}

		// initialize structures used to find split edge when exchanging tree
		// edges
		this.pathUp = new ArrayList(this.nodeCount);
		this.pathDown = new ArrayList(this.nodeCount);

		this.stack = new int[this.nodeCount];

		// ------ Iteration
		if (timeoutTime - System.currentTimeMillis() + timeout > 0) {
			computeCutValues();
		}

	}

	private void computeLongestPaths() {
		NodeIterator nc = CycleChecker.order(graph).iterator();
		while (nc.hasNext()) {
			Node2 v = nc.current();
			int j = rank[v.index()];
			EdgeCursor ec = v.outEdges();
			while (ec.hasNext()) {
				Edge ee = ec.current();
				if (j + weights[ee.index()] > rank[ee.target.index()])
					rank[ee.target.index()] = j + weights[ee.index()];
				ec.advance();
			}
			nc.advance();
		}
	}

	private void buildFeasibleTree(long timeoutTime) {
		new TightTreeBuilder().solve(this.graph, rank, weights, timeoutTime);

		// ----- Mark tight edges reachable from the root as tree edges
		ArrayList stack = new ArrayList();
		stack.add(root);
		boolean[] visited = new boolean[this.nodeCount];
		EdgeCursor[] ecA = new EdgeCursor[this.nodeCount];
		NodeIterator ni = this.graph.nodes.iterator();
		while (ni.hasNext()) {
			ecA[ni.current().index()] = ni.current().edges();
			ni.advance();
		}
		Node2 v, w;
		while (!stack.isEmpty()) {
			v = (Node2) stack.get(stack.size() - 1);
			visited[v.index()] = true;
			EdgeCursor ec = ecA[v.index()];
			while (ec.hasNext()) {
				Edge e = ec.current();
				w = e.opposite(v);
				if (!visited[w.index()] && rank[e.target.index()] - rank[e.source.index()] - weights[e.index()] == 0) {
					inTree[e.index()] = true;
					stack.add(w);
					break;
				} else
					ec.advance();
			}
			if (stack.get(stack.size() - 1) == v)
				stack.remove(stack.size() - 1);
		}
	}

	/**
	 * Builds child lists from the inTree marks by walking the edges from the root. Each reached
	 * node gets its parent edge, the parent's child list gets the edge's list node marked with the
	 * child, and the edge joins tightEdges. The root keeps a null parent edge.
	 */
	private void growTightTree() {
		ArrayList stack = new ArrayList();
		stack.add(root);
		boolean[] visited = new boolean[this.nodeCount];
		EdgeCursor[] ecA = new EdgeCursor[this.nodeCount];
		NodeIterator ni = this.graph.nodes.iterator();
		while (ni.hasNext()) {
			ecA[ni.current().index()] = ni.current().edges();
			ni.advance();
		}
		Node2 v, w;
		while (!stack.isEmpty()) {
			v = (Node2) stack.get(stack.size() - 1);
			visited[v.index()] = true;
			EdgeCursor ec = ecA[v.index()];
			while (ec.hasNext()) {
				Edge e = ec.current();
				w = e.opposite(v);
				if (!visited[w.index()] && inTree[e.index()]) {
					ListNode l = treeLinks[e.index()];
					l.mark = w.index();
					treeEdges[v.index()].append(l);
					parentEdge[w.index()] = e;
					tightEdges.append(tightLinks[e.index()]);
					stack.add(w);
					break;
				} else
					ec.advance();
			}
			if (stack.get(stack.size() - 1) == v)
				stack.remove(stack.size() - 1);
		}
	}

	/**
	 * Every non-root node must be reachable from the root by tree edges, because each popped node
	 * other than the root reads its parent edge.
	 */
	private void computeCutValues() {
		// Number the tree starting at the root.
		numberSubtree(this.root, null, 1, 0);

		// Queue all nodes keyed by their depth in the tree.
		int c = this.graph.nodes.size;
		// The key is c minus depth, so deeper nodes get smaller keys and the root gets c, hence c
		// + 1 buckets. A parent edge's cut value reads the cut values of the child's own tree
		// edges, so those must be done first.
		BucketQueue2 nodeQueue = new BucketQueue2(this.graph, c + 1);

		NodeIterator ni = this.graph.nodes.iterator();
		while (ni.hasNext()) {
			Node2 v = ni.current();
			nodeQueue.add(v, c - highBound[v.index()]);
			ni.advance();
		}

		// Pop the element at the head and compute its cutvalue.
		while (!nodeQueue.isEmpty()) {
			Node2 v = nodeQueue.poll();
			if (v == this.root)
				continue; // root node does not have an associated cut value

			// Now compute the cut value
			Edge p = parentEdge[v.index()];
			int s = this.minLengths[p.index()];
			EdgeCursor ec = v.edges();
			while (ec.hasNext()) {
				Edge ein = ec.current();
				int eIndex = ein.index();
				if (!inTree[eIndex]) {
					if (sharesNode(p, ein))
						s -= this.minLengths[eIndex];
					else
						s += this.minLengths[eIndex];
				} else if (ein != p) {
					if (sharesNode(ein, p))
						s += this.cutValues[eIndex] - this.minLengths[eIndex];
					else
						s += this.minLengths[eIndex] - this.cutValues[eIndex];
				}
				ec.advance();
			}
			this.cutValues[p.index()] = s;
		}

		nodeQueue.close();
	}

	private void updateCutValue(Node2 v) {
		if (v == this.root)
			return; // root node does not have an associated cut value

		// Compute the cut value
		Edge p = parentEdge[v.index()];
		int s = this.minLengths[p.index()];
		EdgeCursor ec = v.edges();
		while (ec.hasNext()) {
			Edge ein = ec.current();
			int eIndex = ein.index();
			if (!inTree[eIndex]) {
				if (sharesNode(p, ein))
					s -= this.minLengths[eIndex];
				else
					s += this.minLengths[eIndex];
			} else if (ein != p) {
				if (sharesNode(ein, p))
					s += this.cutValues[eIndex] - this.minLengths[eIndex];
				else
					s += this.minLengths[eIndex] - this.cutValues[eIndex];
			}
			ec.advance();
		}
		this.cutValues[p.index()] = s;
	}

	/**
	 * True when the edges chain head to tail in either order. Edges that share only a source or
	 * only a target give false.
	 */
	private static boolean sharesNode(Edge e1, Edge e2) {
		if (e1.source != e2.target && e1.target != e2.source)
			return false;
		return true;
	}

	/**
	 * Renumbers the tree below i in postorder. Afterwards lowBound[n] is the smallest and
	 * postOrder[n] the largest postorder number in n's subtree, so x lies under n exactly when
	 * lowBound[n] <= postOrder[x] <= postOrder[n]. highBound[n] is the passed lim plus n's depth
	 * below i. When k is given, k and everything below it shift so that k's parent edge becomes
	 * tight.
	 */
	private void numberSubtree(Node2 i, Node2 k, int low, int lim) {
		int visitMark;

		// Iterative depth-first search over the tree edges. Each node is
		// visited twice; the parity of its visit counter tells which visit
		// it is. The rank offset is handed down to the child nodes.

		// The parent edge of node k is made tight; nodes below it are
		// shifted by the same offset.
		int parentIndex = k == null ? -1 : k.index();
		int nodeIndex = i.index();
		int current = 0;
		// Each node of the walk sits on the stack at most once, so nodeCount slots suffice.
		stack[current] = nodeIndex;
		offsets[nodeIndex] = 0;

		// Prepare inner loop.
		int[] weight = this.weights;
		IntrusiveList[] treeEdges = this.treeEdges;
		int[] rank = this.rank;
		Edge[] parentEdge = this.parentEdge;
		int[] visitCounts = this.visitCount;
		int[] lowBound = this.lowBound;
		int[] highBound = this.highBound;
		int[] postOrder = this.postOrder;
		int[] tail = this.tail;
		int[] head = this.head;

		// Iterative depth-first search.
		while (current >= 0) {
			nodeIndex = stack[current];
			// visitCount is never reset. Each walk bumps a node twice, so the count stays even
			// between walks and its parity only tells the first visit from the second within one
			// walk.
			visitMark = visitCounts[nodeIndex];

			// Nodes are visited twice. First time assign low and lim
			// numbers and shift the rank. Second time assign the postorder
			// number.
			if (visitMark % 2 == 0) {
				int offset = offsets[nodeIndex];

				// Postorder search numbering, part one: Increment counters
				// and assign low number.
				visitCounts[nodeIndex]++;
				lowBound[nodeIndex] = low;
				highBound[nodeIndex] = lim;

				// Determine tree edge rank assignment and apply offset.
				if (nodeIndex == parentIndex) {
					// Offset that makes the parent edge of this node tight
					int parEdgeIndex = parentEdge[parentIndex].index();
					int ti = tail[parEdgeIndex];
					int hi = head[parEdgeIndex];
					// Tail side example: rank[hi]=5, rank[k]=1 and weight 1 give offset 3, so k
					// moves to 4 and 5 - 4 equals the weight. On the head side k moves to
					// rank[tail] + weight instead.
					offset = ti == parentIndex ? -weight[parEdgeIndex] - rank[ti] + rank[hi] : weight[parEdgeIndex] + rank[ti] - rank[hi];
				}
				rank[nodeIndex] += offset;

				// Increment interval counters
				lim++;

				// Push child edges. Move offset along to prevent
				// unnecessary stack
				// usage.
				ListNode listNode = treeEdges[nodeIndex].head;
				while (listNode != null) {
					int childIndex = listNode.mark;
					// Children inherit the offset, so the part below k moves by one amount and the
					// tree edges inside it keep their slack.
					offsets[childIndex] = offset;
					stack[++current] = childIndex;
					listNode = listNode.next;
				}
			} else {
				// Postorder search numbering, part two: Increment visit
				// counter, assign
				// postorder number and pop from stack.
				visitCounts[nodeIndex]++;
				// low counts out postorder numbers, and lim falls back to the parent's depth.
				postOrder[nodeIndex] = low++;
				current--;
				lim--;
			}
		}
	}

	private void renumberSubtree(Node2 i, Node2 k, int low, int lim) {
		int visitMark;

		// Iterative depth-first search over the tree edges. Each node is
		// visited twice; the parity of its visit counter tells which visit
		// it is. The rank offset is handed down to the child nodes.

		// The parent edge of node k is made tight; nodes below it are
		// shifted by the same offset.
		int parentIndex = k == null ? -1 : k.index();
		int nodeIndex = i.index();
		int current = 0;
		stack[current] = nodeIndex;
		offsets[nodeIndex] = 0;

		// Prepare inner loop.
		int[] weight = this.weights;
		IntrusiveList[] treeEdges = this.treeEdges;
		int[] rank = this.rank;
		Edge[] parentEdge = this.parentEdge;
		int[] visitCounts = this.visitCount;
		int[] lowBound = this.lowBound;
		int[] highBound = this.highBound;
		int[] postOrder = this.postOrder;
		int[] tail = this.tail;
		int[] head = this.head;

		// Iterative depth-first search.
		while (current >= 0) {
			nodeIndex = stack[current];
			visitMark = visitCounts[nodeIndex];

			// Nodes are visited twice. First time assign low and lim
			// numbers and shift the rank. Second time assign the postorder
			// number.
			if (visitMark % 2 == 0) {
				int offset = offsets[nodeIndex];

				// Postorder search numbering, part one: Increment counters
				// and assign low number.
				visitCounts[nodeIndex]++;
				lowBound[nodeIndex] = low;
				highBound[nodeIndex] = lim;

				// Determine tree edge rank assignment and apply offset.
				if (nodeIndex == parentIndex) {
					// Offset that makes the parent edge of this node tight
					int parEdgeIndex = parentEdge[parentIndex].index();
					int ti = tail[parEdgeIndex];
					int hi = head[parEdgeIndex];
					offset = ti == parentIndex ? -weight[parEdgeIndex] - rank[ti] + rank[hi] : weight[parEdgeIndex] + rank[ti] - rank[hi];
				}
				rank[nodeIndex] += offset;

				// Increment interval counters
				lim++;

				// Push child edges. Move offset along to prevent
				// unnecessary stack
				// usage.
				ListNode listNode = treeEdges[nodeIndex].head;
				while (listNode != null) {
					int childIndex = listNode.mark;
					offsets[childIndex] = offset;
					stack[++current] = childIndex;
					listNode = listNode.next;
				}
			} else {
				// Postorder search numbering, part two: Increment visit
				// counter, assign
				// postorder number and pop from stack.
				visitCounts[nodeIndex]++;
				postOrder[nodeIndex] = low++;
				current--;
				lim--;
			}
		}
	}

	/**
	 * The root has the largest postorder number and lies outside that subtree, so the result is
	 * true exactly when v is outside it.
	 */
	private boolean isInSubtree(Edge te, Node2 v) {
		int eHead = te.target.index();
		int eTail = te.source.index();
		int v_index = v.index();
		int subtree_root = this.root.index();
		int lim;
		int low;
		// Of the two endpoints the child has the smaller postorder number, so [low, lim] is the
		// interval of the subtree below the tree edge.
		if (postOrder[eHead] > postOrder[eTail]) {
			lim = postOrder[eTail];
			low = lowBound[eTail];
		} else {
			lim = postOrder[eHead];
			low = lowBound[eHead];
		}
		int v_ind = postOrder[v_index];
		int rootsORD = postOrder[subtree_root];

		// true if v and the root lie on the same side of the tree edge
		return low <= v_ind && low <= rootsORD && lim >= v_ind && lim >= rootsORD || (low > v_ind || lim < v_ind) && (low > rootsORD || lim < rootsORD);
	}

	private boolean separatesSubtrees(Edge te, Node2 u, Node2 v) {
		int eHead = te.target.index();
		int eTail = te.source.index();
		int u_index = u.index();
		int v_index = v.index();
		int lim;
		int low;
		if (postOrder[eHead] > postOrder[eTail]) {
			lim = postOrder[eTail];
			low = lowBound[eTail];
		} else {
			lim = postOrder[eHead];
			low = lowBound[eHead];
		}
		int u_ind = postOrder[u_index];
		int v_ind = postOrder[v_index];

		// The result is true when exactly one of u and v lies in the subtree below te.
		boolean b = low <= u_ind && low <= v_ind && lim >= u_ind && lim >= v_ind || (low > u_ind || lim < u_ind) && (low > v_ind || lim < v_ind);
		return !b;
	}

	private boolean crossesRange(int e_u, int e_v, int v_index, int subtree_root) {
		int lim;
		int low;
		if (postOrder[e_u] > postOrder[e_v]) {
			lim = postOrder[e_v];
			low = lowBound[e_v];
		} else {
			lim = postOrder[e_u];
			low = lowBound[e_u];
		}
		int v_ind = postOrder[v_index];
		int rootsORD = postOrder[subtree_root];

		boolean b = low <= v_ind && low <= rootsORD && lim >= v_ind && lim >= rootsORD || (low > v_ind || lim < v_ind) && (low > rootsORD || lim < rootsORD);
		return !b;
	}

	/**
	 * Appends to pathUp without clearing it, so the caller must clear it. On return pathUp holds
	 * the edges from v up to the common ancestor, then the edges from there down to w.
	 * direction[e] is true when e points against that walk from v to w.
	 */
	private Node2 findCommonAncestor(Node2 v, Node2 w, ArrayList pathUp, boolean[] direction) {
		int v_index = v.index();
		int w_index = w.index();
		pathDown.clear();

		// ----- Determine least common ancestor.
		// Walk up from the deeper node first, then from both nodes until
		// they meet, recording the direction of each path edge.
		Edge p;
		// highBound holds depth, so the deeper node climbs until both are level.
		while (this.highBound[v_index] < this.highBound[w_index]) {
			p = parentEdge[w_index];
			pathDown.add(p);
			direction[p.index()] = p.target != w;
			w = p.opposite(w);
			w_index = w.index();
		}
		while (this.highBound[v_index] > this.highBound[w_index]) {
			p = parentEdge[v_index];
			pathUp.add(p);
			direction[p.index()] = p.source != v;
			v = p.opposite(v);
			v_index = v.index();
		}
		while (v != w) {
			p = parentEdge[v_index];
			pathUp.add(p);
			direction[p.index()] = p.source != v;
			v = p.opposite(v);
			v_index = v.index();

			p = parentEdge[w_index];
			pathDown.add(p);
			direction[p.index()] = p.target != w;
			w = p.opposite(w);
			w_index = w.index();
		}

		// ----- Join paths around lca.
		// The path from w's side is appended in reverse order.
		for (int i = pathDown.size() - 1; i >= 0; --i)
			pathUp.add(pathDown.get(i));

		// return stop vertex
		return v;
	}

	/**
	 * Round-robin scan of the tree edges, resuming after the last hit and wrapping to the head at
	 * the end of the list. nodeCount steps cover all nodeCount - 1 tree edges. Null means no tree
	 * edge has a negative cut value.
	 */
	private Edge findNegativeCutEdge() {
		int[] crts = cutValues;
		ListNode ln = searchCursor;

		int j = 0;
		while (j++ < nodeCount) {
			if (ln == null)
				ln = tightEdges.head;

			int k = ln.index;
			if (crts[k] < 0) {
				Edge e = ln.edge;
				searchCursor = ln.next;
				return e;
			}
			ln = ln.next;
		}
		searchCursor = ln;
		return null;
	}

	/**
	 * Looks for the least slack among edges passing the interval test against the subtree below
	 * te. lLo is the child endpoint's postorder number and lHi its lowBound, so the subtree
	 * interval is [lHi, lLo].
	 */
	private Edge findReplacementEdge(Edge te) {
		int eIndex = -1;
		int minimumSlack = Integer.MAX_VALUE;
		int eHead = te.source.index();
		int eTail = te.target.index();
		int lo = postOrder[eTail];
		int lLo, lHi;
		if (postOrder[eHead] > postOrder[eTail]) {
			lLo = postOrder[eTail];
			lHi = lowBound[eTail];
		} else {
			lLo = postOrder[eHead];
			lHi = lowBound[eHead];
		}

		int[] mTails = this.tail;
		int[] mHeads = this.head;
		int[] mWeights = this.weights;
		int[] mRanks = this.rank;

		// Scanning from the highest index with a strict comparison keeps the higher index on ties.
		for (int i = edgeCount - 1; i >= 0; --i) {
			int edgeTail = mTails[i];
			int edgeHead = mHeads[i];
			// Example: head rank 7, tail rank 3 and weight 2 give slack 2.
			int slack = mRanks[edgeHead] - mRanks[edgeTail] - mWeights[i];
			if (minimumSlack > slack) {
				int eflt = postOrder[edgeTail];
				int eflp = postOrder[edgeHead];
				// keep the minimum-slack edge passing the subtree interval test
				if ((lHi > eflp || lLo < eflp || (lHi > eflt || lLo < eflt) && (lHi > lo || lLo < lo))
						&& (lHi <= eflp && lLo >= eflp || lHi <= eflt && lLo >= eflt && lHi <= lo && lLo >= lo)) {
					minimumSlack = slack;
					eIndex = i;
				}
			}
		}
		return edges[eIndex];
	}

	/**
	 * Removes te1 from the tree and adds te2. cutStart is the endpoint of te2 on the far side of
	 * te1 from the root. When te2 joins the two sides of te1, the path from cutStart through the
	 * common ancestor to te2's other endpoint contains te1.
	 */
	private void exchangeTreeEdge(Edge te1, Edge te2) {
		pathUp.clear();

		// (1) Determine direction of entering edge (and thus the subtree
		// that needs
		// renumbering).
		int te1Index = te1.index();
		int te2Index = te2.index();

		Node2 teTail = te2.source;
		Node2 teHead = te2.target;

		boolean cutVal;
		Node2 lca;
		Node2 cutStart;
		if (isInSubtree(te1, teHead)) {
			direction[te2Index] = true;
			cutStart = teTail;
			lca = findCommonAncestor(cutStart, teHead, pathUp, direction);
		} else {
			direction[te2Index] = false;
			cutStart = teHead;
			lca = findCommonAncestor(cutStart, teTail, pathUp, direction);
		}

		// (2) Update cut values of ancestor nodes up to lca
		boolean changeCV = true;
		int wCutValue = cutValues[te1Index];

		cutVal = direction[te1Index];
		int newVisitMark = cutStart.index();

		// Update cut values.
		for (int j = 0; j < pathUp.size(); j++) {
			Edge curr = (Edge) pathUp.get(j);
			int ind = curr.index();

			// Each path edge shifts by te1's cut value, with the sign set by whether it points the
			// same way as te1 along the path.
			if (direction[ind] == cutVal)
				cutValues[ind] -= wCutValue;
			else
				cutValues[ind] += wCutValue;

			// Move subtree edges.
			if (changeCV) {
				parentEdge[newVisitMark] = te2;
				int lastVisitMark = newVisitMark;

				cutStart = curr.opposite(cutStart);
				newVisitMark = cutStart.index();
				ListNode ln = treeLinks[ind];
				treeEdges[newVisitMark].remove(ln);

				if (curr != te1) {
					treeEdges[lastVisitMark].append(ln);
					ln.mark = newVisitMark;
					te2 = curr;
				} else
					changeCV = false;
			}
		}

		// Set cut value.
		cutValues[te2Index] = direction[te1Index] == direction[te2Index] ? -wCutValue : wCutValue;
		inTree[te1Index] = false;
		inTree[te2Index] = true;
		tightEdges.remove(tightLinks[te1Index]);
		tightEdges.append(tightLinks[te2Index]);

		// (4) Renumber the subtrees separated by the entering tree edge. Link
		// up the
		// tree again.
		int lcaIndex = lca.index();
		ListNode ln2 = treeLinks[te2Index];

		// This reads postorder numbers from before the exchange, so it must run before
		// numberSubtree. The endpoint on te1's far side becomes te2's child. Renumbering from the
		// common ancestor with its own interval shifts that side so te2 becomes tight, and numbers
		// outside the ancestor's subtree stay valid.
		if (!isInSubtree(te1, teTail)) {
			ln2.mark = teTail.index();
			treeEdges[teHead.index()].append(ln2);
			numberSubtree(lca, teTail, lowBound[lcaIndex], highBound[lcaIndex]);
		} else {
			ln2.mark = teHead.index();
			treeEdges[teTail.index()].append(ln2);
			numberSubtree(lca, teHead, lowBound[lcaIndex], highBound[lcaIndex]);
		}
	}

	/**
	 * Shifts ranks so the smallest is 0 and returns the layer count. Ranks -2 to 3 become 0 to 5
	 * and the result is 6.
	 */
	private int normalizeRanks() {
		int minR = Integer.MAX_VALUE;
		int maxR = -Integer.MAX_VALUE;
		for (int i = 0; i < rank.length; i++) {
			int r = rank[i];
			if (r < minR)
				minR = r;
			if (r > maxR)
				maxR = r;
		}
		if (minR != 0) {
			for (int i = 0; i < rank.length; i++) {
				rank[i] -= minR;
			}
			maxR -= minR;
		}
		return maxR + 1;
	}

	/**
	 * A walk that only prints. It checks that tree edges are tight, that no edge has negative
	 * slack and that every node is reached from the root.
	 */
	private void verifyConsistency() {
		NodeList stack = new NodeList();
		stack.add(root);
		boolean consistent = true;

		boolean[] visibled = new boolean[nodeCount];
		while (!stack.isEmpty()) {
			Node2 curr = stack.poll();
			visibled[curr.index()] = true;
			ListNode n = treeEdges[curr.index()].head;
			while (n != null) {
				Edge e = edges[n.index];
				stack.addNode(e.opposite(curr));
				if (parentEdge[e.opposite(curr).index()] != e) {
					consistent = false;
					System.out.println("Parent inconsistent");
				}
				if (inTree[n.index] != true) {
					consistent = false;
					System.out.println("treeEdge mark inconsistent");
				}
				if (visibled[e.opposite(curr).index()]) {
					consistent = false;
					System.out.println("Loop !");
				}
				if (rank[e.target.index()] - rank[e.source.index()] - weights[e.index()] != 0) {
					consistent = false;
					System.out.println("Slack int Tree != 0");
				}
				n = n.next;
			}
		}
		EdgeCursor it = this.graph.edges.cursor();
		while (it.hasNext()) {
			Edge e = it.current();
			if (rank[e.target.index()] - rank[e.source.index()] - weights[e.index()] < 0) {
				consistent = false;
				System.out.println("Slack < 0");

			}
			it.advance();
		}
		for (int i = 0; i < visibled.length; i++) {
			if (visibled[i] != true) {
				consistent = false;
				System.out.println("Node not visited !");
			}
		}
		System.out.println("Conistent:" + consistent);
	}
}
