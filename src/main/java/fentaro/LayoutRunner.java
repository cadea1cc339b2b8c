/*
 * Lays out a MeshAttributes graph whose nodes sit in a SpanningTree. runLayout computes subgraph
 * edges with FaceCleaner or FaceRebuilder and splits every edge whose endpoints have different
 * tree parents into a chain of edges through the tree. It then rebuilds rings and routes the
 * subgraph edges with EdgeRouter3. When sortEdges is set it may dissolve chains and reroute their
 * edges. Finally it rebuilds from the fixed edges and spreads each original edge's label offsets
 * over the unlocked parts of its chain.
 */
package fentaro;

public final class LayoutRunner
implements LayoutAlgorithm {
	private Graph graph;

	private SpanningTree settings;

	private Flags2 layoutContext;

	public MeshAttributes layoutGraph;

	private EdgeList fixedEdges;

	private EdgeList subgraphEdges;

	public int subgraphMode;

	public boolean arrangeFlag;

	public boolean sortEdges;

	public static final int MODE_CONTINUOUS = 0;

	public static final int MODE_DISCRETE = 1;

	/**
	 * Starts in continuous mode with arrangeFlag on and sortEdges off; graph and settings come
	 * from the mesh's graph and borders fields.
	 */
	public LayoutRunner(MeshAttributes graph, EdgeList fixed) {
		subgraphMode = MODE_CONTINUOUS;
		arrangeFlag = true;
		sortEdges = false;
		layoutGraph = graph;
		this.graph = layoutGraph.graph;
		settings = layoutGraph.borders;
		fixedEdges = fixed;
	}

	@Override
	public final void cleanup() {
		return;
	}

	private void setLayoutGraph(MeshAttributes graph) {
		layoutGraph = graph;
		this.graph = layoutGraph.graph;
		settings = layoutGraph.borders;
	}

	@Override
	public final void layout(Flags2 servant) {
		layoutContext = servant;
	}

	private MeshAttributes getLayoutGraph() {
		return layoutGraph;
	}

	private void setSubgraphMode(int nd) {
		subgraphMode = nd;
	}

	private int getSubgraphMode() {
		return subgraphMode;
	}

	private void setArrangeFlag(boolean flag) {
		arrangeFlag = flag;
	}

	private boolean isArrangeFlag() {
		return arrangeFlag;
	}

	private void setSortEdges(boolean flag) {
		sortEdges = flag;
	}

	private boolean isSortEdges() {
		return sortEdges;
	}

	/**
	 * Gathers the edges of every group that BiconnectedUtil.components returns with more than one
	 * edge; groups of sizes 1, 3 and 2 give a result of 5 edges.
	 */
	private EdgeList groupsWithMultipleEdges() {
		EdgeList result = new EdgeList();
		EdgeList[] groups = BiconnectedUtil.components(graph);

		for (int i = 0; i < groups.length; i += 1) {
			EdgeList group = groups[i];

			if (group.size() > 1) {
				result.addAll(group);
			}
		}

		return result;
	}

	@Override
	public final void runLayout() {
		// The snapshot is taken before any splitting, so the label pass at the end visits the
		// original edges; layoutContext stays null until layout is called, so layout must run
		// first.
		Edge[] originalEdges = layoutContext.getLayoutGraph().edgeArray();

		layoutGraph.flags = layoutContext;

		// Taken before splitting and used only as the candidate list when sortEdges is set.
		EdgeList graphlist = groupsWithMultipleEdges();

		Operation solver = createSubgraphSolver();
		solver.execute(layoutGraph);
		subgraphEdges = solver.getResult();
		// In discrete mode the result is checked for connectivity and may be replaced by the
		// continuous solver's result.
		if (subgraphMode == 1) {
			rerouteSubgraph();
		}

		// Split every edge whose endpoints lie under different tree nodes
		// into a chain of edges that follows the tree
		EdgeFlipper splitter = new EdgeFlipper(layoutGraph);
		EdgeList splittedEdges = new EdgeList();

		splitter.context.partitionAllEdges();
		// Array snapshot, because the loop adds chain parts and detaches edges; edges that
		// containsEdge no longer reports are skipped.
		Edge[] flipCandidates = splitter.graph.edgeArray();

		for (int i = 0; i < flipCandidates.length; i += 1) {
			Edge edge = flipCandidates[i];
			EdgeList parts;

			if (!splitter.graph.containsEdge(edge)) {
				parts = null;
			}
			else {
				if (splitter.context.isRedirected(edge)) {
					edge = splitter.context.getRedirected(edge);
				}

				// reverse is the redirected counterpart of edge; it is replaced at the target
				// endpoint and detached along with edge.
				Edge reverse = splitter.context.getRedirected(edge);
				LabeledTreeNode sourceTree = splitter.settings.nodeFor(edge.source);
				LabeledTreeNode targetTree = splitter.settings.nodeFor(edge.target);

				if (TreeUtils.haveSameParent(sourceTree, targetTree)) {
					parts = null;
				}
				else {
					ObjectStack pending = new ObjectStack();
					EdgeList chain = new EdgeList();

					splitter.context.setPayload(edge, chain);

					// Lifts the target side to the source's depth and stacks each deeper node, so
					// the descent later pops them top-down.
					for (; targetTree.getDepth() > sourceTree.getDepth();
							targetTree = (LabeledTreeNode)targetTree.getParent()) {
						pending.push(targetTree);
					}

					Edge previous = null;
					Edge below = null;
					LabeledTreeNode parent;

					// Climb from the source side up to the common parent
					for (; !TreeUtils.haveSameParent(sourceTree, targetTree);
							sourceTree = parent) {
						parent = (LabeledTreeNode)sourceTree.getParent();
						Edge part = splitter.graph.newEdge(sourceTree.getNode(),
								parent.getNode());

						splitter.context.createSplitEdge(part);
						chain.add(part);
						ListNode2 link = chain.findNode(part);
						splitter.context.setLink(part, link);
						splitter.context.setPrevious(part, edge);

						if (previous != null) {
							splitter.context.setNext(previous, part);
						}

						// While both sides are at equal depth, the target climbs with the source
						// and its node is stacked. Example: S under A and T under B, with A and B
						// siblings. S→A is made here and T is stacked; the loop stops at A and B.
						// B and then T are popped, giving A→B and B→T, a chain of three.
						if (sourceTree.getDepth() == targetTree.getDepth()) {
							pending.push(targetTree);
							targetTree = (LabeledTreeNode)targetTree.getParent();
						}
						previous = part;
					}

					pending.push(targetTree);

					// Descend towards the target side
					while (!pending.isEmpty()) {
						LabeledTreeNode child = (LabeledTreeNode)pending.pop();
						Edge part = splitter.graph.newEdge(sourceTree.getNode(),
								child.getNode());

						splitter.context.createSplitEdge(part);
						chain.add(part);
						ListNode2 link = chain.findNode(part);
						splitter.context.setLink(part, link);
						splitter.context.setPrevious(part, edge);
						// Each descending part gets the previous descending part as next (null for
						// the first), and the first descending part becomes next of the last
						// climbing part.
						splitter.context.setNext(part, below);

						if (previous != null && below == null) {
							splitter.context.setNext(previous, part);
						}
						below = part;
						previous = part;
						sourceTree = child;
					}

					// Puts the chain into the endpoints' edge orders in place of edge and reverse,
					// then detaches both; splittedEdges records the snapshot edge, not the
					// redirected one.
					splitter.context.replaceInnerEdge(edge.source, edge,
							chain.firstEdge());
					splitter.context.replaceInnerEdge(edge.target, reverse,
							splitter.context.getRedirected(chain.lastEdge()));
					splitter.graph.detachEdge(edge);
					splitter.graph.detachEdge(reverse);
					parts = chain;
				}
			}

			if (parts != null) {
				splittedEdges.add(flipCandidates[i]);
			}
		}
		splitter.context.rebuildAllSorters();

		MeshAttributes layoutGraph = this.layoutGraph;
		RingRebuilder rebuilderAux = new RingRebuilder(layoutGraph);

		rebuilderAux.context.partitionAllEdges();
		Traversal2.traverseFrom(new RingRebuildVisitor(rebuilderAux),
				rebuilderAux.settings.getRoot());

		layoutGraph.partitionAllEdges();

		EdgeList redirectedEdges = subgraphEdges;
		EdgeRouter3 subgraphRouter = new EdgeRouter3(layoutGraph);

		// arrangeFlag decides whether this router runs in updating mode.
		subgraphRouter.updating = arrangeFlag;
		subgraphRouter.routeEdges(redirectedEdges);
		subgraphRouter.finish();

		if (sortEdges) {
			EdgeFlipper2 merger = new EdgeFlipper2(layoutGraph);
			EdgeList es = graphlist;

			es.sort(new WeightComparator4(merger));

			EdgeCursor candidateCursor = es.cursor();
			while (candidateCursor.hasCurrent()) {
				merger.currentEdge = candidateCursor.current();

				EdgeList eset;

				// A candidate is considered only if it is untagged, has a positive count and still
				// carries a chain payload.
				if (!merger.mesh.getData(merger.currentEdge).tagged
						&& merger.mesh.getCount(merger.currentEdge) > 0
						&& (eset = merger.mesh.getPayload(
								merger.currentEdge)) != null) {
					MeshAttributes flowMesh = merger.mesh;
					Edge candidate = merger.currentEdge;
					EdgeList flowEdges = new EdgeList();
					EdgeList chainParts = flowMesh.getPayload(
							candidate);
					EdgeRouter3 flowRouter = new EdgeRouter3(
							flowMesh);

					flowRouter.router = new FlowSolver(flowMesh);
					flowRouter.updating = false;
					// flowThroughEdge fills flowEdges and returns an energy that is compared to
					// the chain length: for a three-part chain, 3.5 keeps the chain and 3.0
					// dissolves it.
					double energy = flowRouter.router.flowThroughEdge(
							candidate, flowEdges);

					flowRouter.finish();

					if (energy > chainParts.size()) {
						// Keep the split chain when the flow through the
						// edge exceeds the number of its parts
					} else {
						EdgeFlipper2 dissolver = merger;
						EdgeCursor partCursor = eset.cursor();
						while (partCursor.hasCurrent()) {
							Edge part = partCursor.current();
							Edge redirectedAlias =
									dissolver.mesh.getRedirected(part);
							dissolver.mesh.getLinkNext(part);
							dissolver.mesh.getLinkPrev(part);
							Node2 sourceNode = part.source;
							Node2 targetNode = part.target;
							BasicTreeNode sourceTreeNode =
									dissolver.tree.nodeFor(sourceNode);
							BasicTreeNode targetTreeNode =
									dissolver.tree.nodeFor(targetNode);

							// Each part and its redirected alias are deleted. Which endpoint loses
							// an outer entry rather than an inner one depends on which side is the
							// tree parent. An endpoint for which isStateOne holds is contracted.
							if (sourceTreeNode == targetTreeNode.getParent()) {
								dissolver.mesh.removeOuterEdge(
										sourceNode,
										part);
								dissolver.mesh.removeInnerEdge(
										targetNode,
										redirectedAlias);
								dissolver.graph.deleteEdge(part);
								dissolver.graph.deleteEdge(redirectedAlias);

								if (dissolver.mesh.isStateOne(targetNode)) {
									dissolver.contractNode(targetNode);
								}
							} else if (targetTreeNode == sourceTreeNode.getParent()) {
								dissolver.mesh.removeOuterEdge(
										targetNode,
										redirectedAlias);
								dissolver.mesh.removeInnerEdge(
										sourceNode,
										part);
								dissolver.graph.deleteEdge(part);
								dissolver.graph.deleteEdge(redirectedAlias);

								if (dissolver.mesh.isStateOne(sourceNode)) {
									dissolver.contractNode(sourceNode);
								}
							} else {
								dissolver.mesh.removeInnerEdge(
										targetNode,
										redirectedAlias);
								dissolver.mesh.removeInnerEdge(
										sourceNode,
										part);
								dissolver.graph.deleteEdge(part);
								dissolver.graph.deleteEdge(redirectedAlias);

								if (dissolver.mesh.isStateOne(sourceNode)) {
									dissolver.contractNode(sourceNode);
								}

								if (dissolver.mesh.isStateOne(targetNode)) {
									dissolver.contractNode(targetNode);
								}
							}
							partCursor.advance();
						}

						// With its chain dissolved, the candidate edge is routed again on its own,
						// without updating.
						MeshAttributes rerouteMesh = merger.mesh;
						Edge rerouted = merger.currentEdge;
						EdgeRouter3 singleRouter = new EdgeRouter3(
								rerouteMesh);

						singleRouter.updating = false;
						singleRouter.routeEdges(new EdgeList(rerouted));
						singleRouter.finish();
					}
				}

				candidateCursor.advance();
			}
		}

		layoutGraph.rebuildAllSorters();

		EdgeList outgoingEdges = fixedEdges;
		// fixedEdges go to EdgeRebuilder only after the sorters are rebuilt.
		EdgeRebuilder.rebuildFromEdges(layoutGraph, outgoingEdges);

		int k = 0;
		while (k < originalEdges.length) {
			Edge edge = originalEdges[k];
			EdgeList chain = layoutGraph.getPayload(originalEdges[k]);

			Edge owner = edge;

			LayoutRunner outerFlip = this;

			PropertyStore aliasStore = (PropertyStore)
					graph.getProperty(DirectedEdgeLabelAdapter.OFFSET_KEY);

			LabelOffsets offs =
					(LabelOffsets) aliasStore.get(owner);

			EdgeList shifted = chain;
			LayoutRunner edgeFlip = outerFlip;
			EdgeList movable =
				(shifted == null)? null: edgeFlip.filterMovable(
										shifted);

			EdgeList freeEdges = movable;
			// Each unlocked part gets its own copy of the offsets, with x kept only on the first
			// part and y only on the last. Offsets x=5, y=7 over three parts give (5,0), (0,0),
			// (0,7); a single part keeps both values. Edges without a chain are skipped.
			if ((offs != null) && (freeEdges != null)) {
				LabelOffsets tmp = offs;
				int i = 0;
				EdgeCursor ec = freeEdges.cursor();

				LabelOffsets partOffsets;
				while (ec.hasCurrent()) {
					// nulled and partOffsets refer to the same copy.
					LabelOffsets nulled =
							partOffsets = tmp.copy();

					if (i > 0) {
						partOffsets.x = 0.0;
					}

					if (i < (freeEdges.size() - 1)) {
						nulled.y = 0.0;
					}
					aliasStore.put(ec.current(), partOffsets);
					ec.advance();
					i += 1;
				}
			}
			k += 1;
		}

		return;
	}

	/**
	 * Returns a new list of the unlocked edges of source, in order, or null for null input.
	 */
	private EdgeList filterMovable(EdgeList source) {
		if (source == null) {
			return null;
		}

		EdgeList result = new EdgeList();
		EdgeCursor cursor = source.cursor();

		while (cursor.hasCurrent()) {
			Edge edge = cursor.current();

			if (layoutGraph.isLocked(edge) == false) {
				result.add(edge);
			}
			cursor.advance();
		}

		return result;
	}

	/**
	 * Does the same offset spreading as the end of runLayout, for one owner edge and the given
	 * parts.
	 */
	private void adjustPortSpacing(Edge owner, EdgeList adjacent) {
		PropertyStore aliasStore = (PropertyStore)
				graph.getProperty(
						DirectedEdgeLabelAdapter.OFFSET_KEY);
		LabelOffsets tmp = (LabelOffsets)
				aliasStore.get(owner);
		EdgeList shifted = adjacent;
		EdgeList sourceEdges = filterMovable(shifted);

		if (tmp != null && sourceEdges != null) {
			int i = 0;
			EdgeCursor ec = sourceEdges.cursor();

			while (ec.hasCurrent()) {
				LabelOffsets partOffsets = tmp.copy();

				if (i > 0) {
					partOffsets.x = 0.0;
				}

				if (i < (sourceEdges.size() - 1)) {
					partOffsets.y = 0.0;
				}
				aliasStore.put(ec.current(), partOffsets);
				ec.advance();
				i += 1;
			}
		}

		return;
	}


	/**
	 * Mode 0 yields FaceCleaner and mode 1 FaceRebuilder; any other value throws.
	 */
	private Operation createSubgraphSolver() {
		switch (subgraphMode) {
		case MODE_CONTINUOUS:
			return new FaceCleaner();
		case MODE_DISCRETE:
			return new FaceRebuilder();
		default:
			throw new RuntimeException(
					"Bad subgraph algorithm!");
		}
	}

	/**
	 * Runs the same connectivity steps as EdgeRouter2.checkConnected. If the check passes, only
	 * the sorters are rebuilt. Otherwise redirected edges are deleted, the previous subgraph edges
	 * are removed and the continuous solver runs again. subgraphMode stays continuous, so later
	 * runLayout calls use FaceCleaner directly.
	 */
	private void rerouteSubgraph() {
		layoutGraph.partitionAllEdges();

		Graph checkedGraph = this.graph;
		SpanningTree checkedTree = settings;
		EdgeRouter2 router = new EdgeRouter2(checkedGraph, checkedTree);
		boolean validCheck;

		router.helper.splitParallelEdges();
		router.helper.syncRepresentatives();
		router.helper.propagateInsertions();
		ConnectionValidator verifier = new ConnectionValidator(router);
		Traversal2.traverse(verifier, router.helper);
		router.helper.propagateRemovals();
		router.helper.removeAddedEdges();
		validCheck = verifier.valid;
		router.routeAll();

		if (validCheck) {
			layoutGraph.rebuildAllSorters();
			return;
		}
		else {
			// Fall back to the continuous solver
			Edge[] allEdges = graph.edgeArray();

			for (int i = 0; i < allEdges.length; i += 1) {
				Edge edge = allEdges[i];

				if (layoutGraph.isRedirected(edge)) {
					graph.deleteEdge(edge);
				}
			}

			EdgeList allSubgraphEdges = subgraphEdges;
			EdgeCursor ec = allSubgraphEdges.cursor();

			while (ec.hasCurrent()) {
				graph.removeEdge(ec.current());
				ec.advance();
			}
			subgraphEdges = null;
			subgraphMode = MODE_CONTINUOUS;

			Operation sub = createSubgraphSolver();
			sub.execute(layoutGraph);
			subgraphEdges = sub.getResult();
		}

		return;
	}

}
