/*
 * Walks edges from highest count down, and for each unmarked edge with a positive count and a
 * payload asks a FlowSolver for the shortest source-to-sink length across it. When that value does
 * not exceed the payload size, every payload edge is flipped, then the current edge alone is
 * routed again. Flipping picks inner or outer edge lists at each end from the spanning-tree parent
 * relation of the two end nodes, then contracts any end that isStateOne reports. Contraction
 * merges the two edges at a degree-2 vertex into one parent edge and decrements the current edge's
 * count, so currentEdge must be set before any flip.
 */
package fentaro;

/**
 * Removes edges from the mesh graph, updating the inner and outer edge lists
 * of their end nodes, and contracts the nodes that are left with degree two.
 */
public final class EdgeFlipper2 {

	MeshAttributes		mesh;
	Graph				graph;
	SpanningTree		tree;
	/**
	 * Set by processEdges before each flip; contractNode reads it to decrement that edge's count.
	 */
	Edge				currentEdge	= null;

	public EdgeFlipper2(MeshAttributes mesh) {
		this.mesh = mesh;
		this.graph = this.mesh.graph;
		this.tree = this.mesh.borders;
	}

	private void processEdges(EdgeList edges) {
		// Highest count first, so the edges carrying most get the first chance to shed their
		// payload.
		edges.sort(new WeightComparator4(this));
		EdgeCursor cursor = edges.cursor();
		while (cursor.hasCurrent()) {
			this.currentEdge = cursor.current();
			// Marked edges and edges whose count has already dropped to zero are skipped.
			if ((!this.mesh.getData(this.currentEdge).marked) && (this.mesh.getCount(this.currentEdge) > 0)) {
				EdgeList payload = this.mesh.getPayload(this.currentEdge);
				if (payload != null) {
					EdgeRouter3 edgeRouter = new EdgeRouter3(this.mesh);
					edgeRouter.router = new FlowSolver(this.mesh);
					edgeRouter.updating = false;
					EdgeList edgeList = new EdgeList();
					EdgeList containers = this.mesh.getPayload(this.currentEdge);
					// Fills edgeList with the path edges; only the returned length is used, and
					// the router is finished before any edge is removed.
					double flow = edgeRouter.router.flowThroughEdge(this.currentEdge, edgeList);
					edgeRouter.finish();

					// the payload edges are only removed when the flow does not exceed their count
					if (!(flow > containers.size())) {
						// For example, a payload of 3 edges is flipped at flow 2.0 or 3.0, but
						// left alone at 4.0.
						EdgeCursor cursor2 = payload.cursor();
						while (cursor2.hasCurrent()) {
							Edge edge = cursor2.current();

							flipEdge(edge);

							cursor2.advance();
						}
						// A new router without a FlowSolver is used to route the current edge on
						// the changed graph.
						edgeRouter = new EdgeRouter3(this.mesh);
						edgeRouter.updating = false;
						edgeRouter.routeEdges(new EdgeList(this.currentEdge));
						edgeRouter.finish();
					}
				}
			}
			cursor.advance();
		}
	}
	

	/**
	 * Applies to each edge of the list the same three cases as flipEdge.
	 */
	private void flipEdges(EdgeList edgeList) {

		EdgeCursor iterator = edgeList.cursor();
		while (iterator.hasCurrent()) {
			Edge edge = iterator.current();
			Edge twin = this.mesh.getRedirected(edge);
			Edge edge2 = this.mesh.getLinkNext(edge);
			Edge edge3 = this.mesh.getLinkPrev(edge);
			Node2 source = edge.source;
			Node2 target = edge.target;
			LabeledTreeNode fromSource = this.tree.nodeFor(source);
			LabeledTreeNode fromTarget = this.tree.nodeFor(target);
			if (fromSource == fromTarget.getParent()) {
				this.mesh.removeOuterEdge(source, edge);
				this.mesh.removeInnerEdge(target, twin);
				this.graph.removeEdge(edge);
				this.graph.removeEdge(twin);
				if (this.mesh.isStateOne(target)) {
					contractNode(target);
				}
			} else if (fromTarget == fromSource.getParent()) {
				this.mesh.removeOuterEdge(target, twin);
				this.mesh.removeInnerEdge(source, edge);
				this.graph.removeEdge(edge);
				this.graph.removeEdge(twin);
				if (this.mesh.isStateOne(source)) {
					contractNode(source);
				}
			} else {
				this.mesh.removeInnerEdge(target, twin);
				this.mesh.removeInnerEdge(source, edge);
				this.graph.removeEdge(edge);
				this.graph.removeEdge(twin);
				if (this.mesh.isStateOne(source)) {
					contractNode(source);
				}
				if (this.mesh.isStateOne(target)) {
					contractNode(target);
				}
			}
			iterator.advance();
		}
	}

	private void flipEdge(Edge e) {
		Edge redirected = this.mesh.getRedirected(e);
		Edge next = this.mesh.getLinkNext(e);
		Edge previous = this.mesh.getLinkPrev(e);
		Node2 source = e.source;
		Node2 target = e.target;
		LabeledTreeNode fromSource = this.tree.nodeFor(source);
		LabeledTreeNode fromTarget = this.tree.nodeFor(target);
		// Source's tree node is the target's parent: the edge is outer at the source, its twin
		// inner at the target, and only the target can become contractible.
		if (fromSource == fromTarget.getParent()) {
			this.mesh.removeOuterEdge(source, e);
			this.mesh.removeInnerEdge(target, redirected);
			this.graph.removeEdge(e);
			this.graph.removeEdge(redirected);
			if (this.mesh.isStateOne(target)) {
				contractNode(target);
			}
		} else if (fromTarget == fromSource.getParent()) {
			this.mesh.removeOuterEdge(target, redirected);
			this.mesh.removeInnerEdge(source, e);
			this.graph.removeEdge(e);
			this.graph.removeEdge(redirected);
			if (this.mesh.isStateOne(source)) {
				contractNode(source);
			}
		} else {
			this.mesh.removeInnerEdge(target, redirected);
			this.mesh.removeInnerEdge(source, e);
			this.graph.removeEdge(e);
			this.graph.removeEdge(redirected);
			if (this.mesh.isStateOne(source)) {
				contractNode(source);
			}
			if (this.mesh.isStateOne(target)) {
				contractNode(target);
			}
		}
	}

	final void contractNode(Node2 vertex) {
		if (vertex.degree() == 2) { // only for vertices with degree 2
			// Normalises the pair so that e2 follows e1 in the link order and e1_redirected is
			// e1's twin, whichever of the two edges was last in the inner list.
			Edge e1 = this.mesh.getInnerEdges(vertex).lastValue();
			Edge e1_redirected;
			Edge e2;
			if (this.mesh.isRedirected(e1)) {
				e2 = this.mesh.getRedirected(e1);
				e1 = this.mesh.getLinkPrev(e2);
				e1_redirected = this.mesh.getRedirected(e1);
			} else {
				e1_redirected = this.mesh.getRedirected(e1);
				e2 = this.mesh.getLinkNext(e1);
				this.mesh.getRedirected(e2);
			}
			// The edge before e2, whose count drops by one for the contraction.
			Edge a = this.mesh.getPrevious(e2);
			MeshAttributes ag = this.mesh;
			Edge y = e2;
			if (ag.isRedirected(y)) {
				y = ag.getRedirected(y);
			}
			EdgeList followingEdges = null;

			// The payload is read from the edge before e2, or before e2's twin when e2 is
			// redirected.
			Edge x = ag.getPrevious(y);
			if (x != null) {
				followingEdges = ag.getPayload(x);
			}

			this.mesh.decrementCount(a);

			Edge parentEdge;
			Edge parentEdgeRedirected;
			// With exactly two payload edges, a is reused as the parent edge: it and its twin are
			// unlinked (a split twin is created when it has none) and a is disabled.
			if (followingEdges.size() == 2) {
				parentEdge = a;
				parentEdgeRedirected = this.mesh.getRedirected(parentEdge);
				this.graph.unlinkEdge(parentEdge);
				if (parentEdgeRedirected != null) {
					this.graph.unlinkEdge(parentEdgeRedirected);
				} else {
					parentEdgeRedirected = this.mesh.createSplitEdge(parentEdge);
				}
				this.mesh.setEnabled(parentEdge, false);
			} else {
				// Otherwise a new edge from e2's source to e1's target is inserted at e2's place
				// in the payload, and e1 and e2 are taken out.
				Edge c = this.mesh.getLinkNext(e2);
				Edge d = this.mesh.getLinkPrev(e1);

				Node2 dest = e2.source;
				Node2 orig = e1.target;

				parentEdge = this.graph.newEdge(dest, orig);
				parentEdgeRedirected = this.mesh.createSplitEdge(parentEdge);

				ListNode2 temp = this.mesh.getLink(e2);
				ListNode2 link_a2 = followingEdges.insertBefore(parentEdge, temp);
				this.mesh.setLink(parentEdge, link_a2);

				followingEdges.remove(e2);
				followingEdges.remove(e1);

				// Next links that pointed from or to e2 and e1 are moved onto the new edge so the
				// chain stays unbroken.
				if (c != null) {
					if (this.mesh.getNext(e2) == c) {
						this.mesh.setNext(parentEdge, c);
					}
					if (this.mesh.getNext(c) == e2) {
						this.mesh.setNext(c, parentEdge);
					}
				}

				if (d != null) {
					if (this.mesh.getNext(e1) == d) {
						this.mesh.setNext(parentEdge, d);
					}
					if (this.mesh.getNext(d) == e1) {
						this.mesh.setNext(d, parentEdge);
					}
				}

				this.mesh.setPrevious(parentEdge, a);
			}

			Node2 u = parentEdge.source;
			Node2 v = parentEdge.target;

			LabeledTreeNode uNode = this.tree.nodeFor(u);
			LabeledTreeNode vNode = this.tree.nodeFor(v);

			// As in flipEdge, the tree parent relation of the two ends decides whether the parent
			// edge goes into inner or outer lists.
			if (vNode == uNode.getParent()) { // u is child of v
				this.mesh.replaceInnerEdge(u, e2, parentEdge);
				this.mesh.replaceOuterEdge(v, e1_redirected, parentEdgeRedirected);
			} else if (uNode == vNode.getParent()) { // v is child of u
				this.mesh.replaceOuterEdge(u, e2, parentEdge);
				this.mesh.replaceInnerEdge(v, e1_redirected, parentEdgeRedirected);
			} else {
				this.mesh.replaceInnerEdge(u, e2, parentEdge);
				this.mesh.replaceInnerEdge(v, e1_redirected, parentEdgeRedirected);
			}

			// Decremented once per contracted vertex, so a flip that contracts both ends lowers it
			// by two.
			this.mesh.decrementCount(this.currentEdge);

			// The vertex leaves the spanning tree before the graph, so nodeFor can still find its
			// tree node.
			this.tree.nodeFor(vertex).removeFromParent();
			this.graph.removeNode(vertex);
		}
	}

	private void sortEdges(EdgeList edges) {

		edges.sort(new WeightComparator4(this)); // edges is now a sorted list

	}

	private static MeshAttributes getGraph(EdgeFlipper2 obj) {
		return obj.mesh;
	}
}
