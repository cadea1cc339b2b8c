/*
 * Maps tree nodes of a SpanningTree to FaceSets and assigns the graph's edges to them.
 * splitParallelEdges replaces each edge whose endpoints lie under different parents with an edge
 * between the nodes that TreeUtils.liftToCommonDepth returns, and remembers the original.
 * syncRepresentatives then adds each edge to the FaceSet of its endpoints' shared parent.
 * propagateInsertions and propagateRemovals run EdgeInserter and EdgeRemover over the mapping, and
 * removeAddedEdges restores the originals.
 */
package fentaro;

public final class RepresentativeGraph
implements  ValueSource, RootedTree{
	protected Graph graph;

	protected SpanningTree settings;

	protected TreeMapper nodeMapping;

	private EdgeList addedEdges;

	PropertyStore edgeMapping;

	public RepresentativeGraph(Graph gr, SpanningTree seq) {
		graph = gr;
		settings = seq;
		nodeMapping = new TreeMapper(settings);
		addedEdges = new EdgeList();
		// Maps each added edge to the original edge it stands in for.
		edgeMapping = graph.newEdgeMapping();
		attachListener();
	}

	private void attachListener() {
		nodeMapping.attach(this);
	}

	/**
	 * EdgeRouter2.routeAll calls this after a pass; it empties the node mapping's cache and
	 * installs this object's edge mapping on the graph.
	 */
	public final void reset() {
		nodeMapping.cache.clear();
		graph.setEdgeMapping(edgeMapping);
		return;
	}

	@Override
	public final Object get() {
		// Each call returns a new FaceSet; this object is handed to nodeMapping.attach as its
		// value source.
		return new FaceSet();
	}

	@Override
	public final TreeNode getRoot() {
		return nodeMapping.getRoot();
	}

	public final void syncRepresentatives() {
		// Both endpoints of every edge must be children of the same
		// tree node; the edge is assigned to that node

		attachListener();

		EdgeCursor ec = graph.edges.cursor();
		while (ec.hasCurrent()) {
			Edge current = ec.current();
			Node2 sourceNode = ec.current().source;
			Node2 targetNode = ec.current().target;
			LabeledTreeNode sourceTree = settings.nodeFor(sourceNode);
			LabeledTreeNode targetTree = settings.nodeFor(targetNode);

			// Calling this before splitParallelEdges throws on any edge whose endpoints lie under
			// different parents.
			if (sourceTree.getParent() != targetTree.getParent()) {
				throw new RuntimeException("Replace edges by their representatives!");
			}

			FaceSet node = (FaceSet)nodeMapping.lookup(
					(BasicTreeNode) sourceTree.getParent());
			node.addFace(current);
			ec.advance();
		}

		return;
	}

	public final void insertEdge(LabeledTreeNode node) {
		FaceSet alias = (FaceSet)nodeMapping.lookup(node);
		alias.addFacesTo(graph);
		return;
	}

	public final void removeEdge(LabeledTreeNode node) {
		FaceSet alias = (FaceSet)nodeMapping.lookup(node);
		alias.addEdgesTo(graph);
		return;
	}

	public final void propagateInsertions() {
		Traversal2.traverse(new EdgeInserter(this), nodeMapping);
		return;
	}

	public final void propagateRemovals() {
		Traversal2.traverse(new EdgeRemover(this), nodeMapping);
		return;
	}

	public final void splitParallelEdges() {
		// Edges whose endpoints have different parents are replaced by
		// an edge between their ancestors below a common parent

		EdgeCursor ec = graph.edges.cursor();
		while (ec.hasCurrent()) {
			Edge edge = ec.current();
			Node2 sourceNode = edge.source;
			Node2 targetNode = edge.target;
			LabeledTreeNode sourceTree = settings.nodeFor(sourceNode);
			LabeledTreeNode targetTree = settings.nodeFor(targetNode);

			if (TreeUtils.haveSameParent(sourceTree, targetTree)) {
				ec.advance();
			}
			else {
				TreeNode[] equalNodes = TreeUtils.liftToCommonDepth(
						sourceTree, targetTree);
				sourceTree = (LabeledTreeNode)equalNodes[0];
				targetTree = (LabeledTreeNode)equalNodes[1];
				Edge added = graph.newEdge(sourceTree.getNode(),
						targetTree.getNode());
				// Recorded so that removeAddedEdges can later delete the new edge and reinsert the
				// original, which is detached just below.
				addedEdges.add(added);
				edgeMapping.put(added, edge);
				graph.detachEdge(edge);
				ec.advance();
			}
		}

		return;
	}

	/**
	 * For every added edge, the mapped original is put back into the graph and the added edge is
	 * deleted.
	 */
	public final void removeAddedEdges() {
		EdgeCursor ec = addedEdges.cursor();
		while (ec.hasCurrent()) {
			Edge current = ec.current();
			Edge mapped = mapEdge(current);
			graph.reinsertEdge(mapped);
			graph.deleteEdge(current);
			ec.advance();
		}

		return;
	}

	private EdgeList getAddedEdges() {
		return addedEdges;
	}

	private Edge mapEdge(Edge e) {
		return (Edge)edgeMapping.get(e);
	}
}
