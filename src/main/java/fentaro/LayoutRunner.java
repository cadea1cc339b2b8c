package fentaro;

/**
 * layout must be called before runLayout, because runLayout reads the stored context right away.
 */
public final class LayoutRunner
implements LayoutAlgorithm {
	private Graph graph;

	private SpanningTree settings;

	private Flags2 layoutContext;

	public MeshAttributes layoutGraph;

	private EdgeList fixedEdges;

	private EdgeList subgraphEdges;

	/**
	 * 0 uses FaceCleaner and 1 uses FaceRebuilder. createSubgraphSolver throws for any other
	 * value.
	 */
	public int subgraphMode;

	public boolean arrangeFlag;

	public boolean sortEdges;

	public static final int MODE_CONTINUOUS = 0;

	public static final int MODE_DISCRETE = 1;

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
	 * Keeps only the edges of components with more than one edge. Single-edge components are
	 * dropped.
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
		// The edge set is taken before any stage adds chain edges. The offset loop at the end
		// therefore covers only edges that existed at the start.
		Edge[] originalEdges = layoutContext.getLayoutGraph().edgeArray();

		layoutGraph.flags = layoutContext;

		// Computed before the solver and the splitting change the graph.
		EdgeList graphlist = groupsWithMultipleEdges();

		Operation solver = createSubgraphSolver();
		solver.execute(layoutGraph);
		subgraphEdges = solver.getResult();
		// In discrete mode, rerouteSubgraph may replace the result with a continuous solve.
		if (subgraphMode == 1) {
			rerouteSubgraph();
		}

		// Split every edge whose endpoints lie under different tree nodes
		// into a chain of edges that follows the tree
		EdgeFlipper stage01 = new EdgeFlipper(layoutGraph);
		EdgeList splittedEdges = new EdgeList();

		stage01.context.partitionAllEdges();
		Edge[] flipCandidates = stage01.graph.edgeArray();

		for (int i = 0; i < flipCandidates.length; i += 1) {
			Edge edge = flipCandidates[i];
			EdgeList parts;

			// The reverse of an edge split earlier in this loop is detached by then, so it is
			// skipped here.
			if (!stage01.graph.containsEdge(edge)) {
				parts = null;
			}
			else {
				// A redirected edge is handled through its alias, so each pair is split only once.
				if (stage01.context.isRedirected(edge)) {
					edge = stage01.context.getRedirected(edge);
				}

				Edge reverse = stage01.context.getRedirected(edge);
				LabeledTreeNode sourceTree = stage01.settings.nodeFor(edge.source);
				LabeledTreeNode targetTree = stage01.settings.nodeFor(edge.target);

				if (TreeUtils.haveSameParent(sourceTree, targetTree)) {
					parts = null;
				}
				else {
					ObjectStack pending = new ObjectStack();
					EdgeList chain = new EdgeList();

					stage01.context.setPayload(edge, chain);

					// Pushes the target's ancestors until both sides are at the same depth.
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
						Edge part = stage01.graph.newEdge(sourceTree.getNode(),
								parent.getNode());

						stage01.context.createSplitEdge(part);
						chain.add(part);
						ListNode2 link = chain.findNode(part);
						stage01.context.setLink(part, link);
						stage01.context.setPrevious(part, edge);

						if (previous != null) {
							stage01.context.setNext(previous, part);
						}

						// When the depths match, the target side climbs too. Its node is pushed so
						// the descent passes through it.
						if (sourceTree.getDepth() == targetTree.getDepth()) {
							pending.push(targetTree);
							targetTree = (LabeledTreeNode)targetTree.getParent();
						}
						previous = part;
					}

					// The target-side node at the meeting level is pushed last, so it is popped
					// first.
					pending.push(targetTree);

					// Descend towards the target side
					while (!pending.isEmpty()) {
						LabeledTreeNode child = (LabeledTreeNode)pending.pop();
						Edge part = stage01.graph.newEdge(sourceTree.getNode(),
								child.getNode());

						stage01.context.createSplitEdge(part);
						chain.add(part);
						ListNode2 link = chain.findNode(part);
						stage01.context.setLink(part, link);
						stage01.context.setPrevious(part, edge);
						stage01.context.setNext(part, below);

						// Only the first descending part is chained after the last climbing part.
						if (previous != null && below == null) {
							stage01.context.setNext(previous, part);
						}
						below = part;
						previous = part;
						sourceTree = child;
					}

					// The chain's first edge and the alias of its last edge take the places of the
					// original edge and its reverse. Both originals are then detached.
					stage01.context.replaceInnerEdge(edge.source, edge,
							chain.firstEdge());
					stage01.context.replaceInnerEdge(edge.target, reverse,
							stage01.context.getRedirected(chain.lastEdge()));
					stage01.graph.detachEdge(edge);
					stage01.graph.detachEdge(reverse);
					parts = chain;
				}
			}

			// Records the candidate as it was listed, not the alias it was resolved to.
			if (parts != null) {
				splittedEdges.add(flipCandidates[i]);
			}
		}
		// Sorters are rebuilt once, after every split is done.
		stage01.context.rebuildAllSorters();

		MeshAttributes layoutGraph = this.layoutGraph;
		RingRebuilder rebuilderAux = new RingRebuilder(layoutGraph);

		rebuilderAux.context.partitionAllEdges();
		Traversal2.traverseFrom(new RingRebuildVisitor(rebuilderAux),
				rebuilderAux.settings.getRoot());

		layoutGraph.partitionAllEdges();

		EdgeList redirectedEdges = subgraphEdges;
		EdgeRouter3 edgeRouter5 = new EdgeRouter3(layoutGraph);

		edgeRouter5.updating = arrangeFlag;
		edgeRouter5.routeEdges(redirectedEdges);
		edgeRouter5.finish();

		if (sortEdges) {
			EdgeFlipper2 stage02 = new EdgeFlipper2(layoutGraph);
			EdgeList es = graphlist;

			// Sorting fixes the order of the merges, and each merge changes the graph seen by
			// later edges.
			es.sort(new WeightComparator4(stage02));

			EdgeCursor ec2 = es.cursor();
			while (ec2.hasCurrent()) {
				stage02.currentEdge = ec2.current();

				EdgeList eset;

				// Only unfixed edges with a positive count and a chain are considered for merging.
				if (!stage02.mesh.getData(stage02.currentEdge).tagged
						&& stage02.mesh.getCount(stage02.currentEdge) > 0
						&& (eset = stage02.mesh.getPayload(
								stage02.currentEdge)) != null) {
					MeshAttributes layoutGraph2 = stage02.mesh;
					Edge currentEdge2 = stage02.currentEdge;
					EdgeList redirectedEdges2 = new EdgeList();
					EdgeList originalEdges2 = layoutGraph2.getPayload(
							currentEdge2);
					EdgeRouter3 edgeRouter6 = new EdgeRouter3(
							layoutGraph2);

					edgeRouter6.router = new FlowSolver(layoutGraph2);
					edgeRouter6.updating = false;
					double energy = edgeRouter6.router.flowThroughEdge(
							currentEdge2, redirectedEdges2);

					edgeRouter6.finish();

					if (energy > originalEdges2.size()) {
						// Keep the split chain when the flow through the
						// edge exceeds the number of its parts
					} else {
						EdgeFlipper2 stage022 = stage02;
						EdgeCursor ec22 = eset.cursor();
						while (ec22.hasCurrent()) {
							Edge currentEdge22 = ec22.current();
							Edge redirectedAlias =
									stage022.mesh.getRedirected(currentEdge22);
							stage022.mesh.getLinkNext(currentEdge22);
							stage022.mesh.getLinkPrev(currentEdge22);
							Node2 sourceNode = currentEdge22.source;
							Node2 targetNode = currentEdge22.target;
							BasicTreeNode sourceTreeNode =
									stage022.tree.nodeFor(sourceNode);
							BasicTreeNode targetTreeNode =
									stage022.tree.nodeFor(targetNode);

							// Which removal is used depends on where the part's endpoints sit in
							// the tree: source is the parent, target is the parent, or neither.
							// Any endpoint whose state is one afterwards is contracted.
							if (sourceTreeNode == targetTreeNode.getParent()) {
								stage022.mesh.removeOuterEdge(
										sourceNode,
										currentEdge22);
								stage022.mesh.removeInnerEdge(
										targetNode,
										redirectedAlias);
								stage022.graph.deleteEdge(currentEdge22);
								stage022.graph.deleteEdge(redirectedAlias);

								if (stage022.mesh.isStateOne(targetNode)) {
									stage022.contractNode(targetNode);
								}
							} else if (targetTreeNode == sourceTreeNode.getParent()) {
								stage022.mesh.removeOuterEdge(
										targetNode,
										redirectedAlias);
								stage022.mesh.removeInnerEdge(
										sourceNode,
										currentEdge22);
								stage022.graph.deleteEdge(currentEdge22);
								stage022.graph.deleteEdge(redirectedAlias);

								if (stage022.mesh.isStateOne(sourceNode)) {
									stage022.contractNode(sourceNode);
								}
							} else {
								stage022.mesh.removeInnerEdge(
										targetNode,
										redirectedAlias);
								stage022.mesh.removeInnerEdge(
										sourceNode,
										currentEdge22);
								stage022.graph.deleteEdge(currentEdge22);
								stage022.graph.deleteEdge(redirectedAlias);

								if (stage022.mesh.isStateOne(sourceNode)) {
									stage022.contractNode(sourceNode);
								}

								if (stage022.mesh.isStateOne(targetNode)) {
									stage022.contractNode(targetNode);
								}
							}
							ec22.advance();
						}

						MeshAttributes layoutGraph3 = stage02.mesh;
						Edge currentEdge3 = stage02.currentEdge;
						EdgeRouter3 edgeRouter7 = new EdgeRouter3(
								layoutGraph3);

						edgeRouter7.updating = false;
						// Once its chain is dissolved, the original edge is routed again on its
						// own.
						edgeRouter7.routeEdges(new EdgeList(currentEdge3));
						edgeRouter7.finish();
					}
				}

				ec2.advance();
			}
		}

		layoutGraph.rebuildAllSorters();

		EdgeList outgoingEdges = fixedEdges;
		EdgeRebuilder.rebuildFromEdges(layoutGraph, outgoingEdges);

		int k = 0;
		// Copies each original edge's label offsets onto the unlocked parts of its chain. Only the
		// first part keeps x and only the last keeps y. With 3 parts, part 0 keeps x only, part 1
		// keeps neither, and part 2 keeps y only. A single part keeps both.
		while (k < originalEdges.length) {
			Edge edge5 = originalEdges[k];
			EdgeList eset3 = layoutGraph.getPayload(originalEdges[k]);

			Edge currentEdge4 = edge5;

			LayoutRunner outerFlip = this;

			PropertyStore aliasStore = (PropertyStore)
					graph.getProperty(DirectedEdgeLabelAdapter.OFFSET_KEY);

			LabelOffsets offs =
					(LabelOffsets) aliasStore.get(currentEdge4);

			EdgeList shifted = eset3;
			LayoutRunner edgeFlip = outerFlip;
			EdgeList redirectedEdges4 =
				(shifted == null)? null: edgeFlip.filterMovable(
										shifted);

			EdgeList freeEdges = redirectedEdges4;
			if ((offs != null) && (freeEdges != null)) {
				LabelOffsets tmp = offs;
				int i = 0;
				EdgeCursor ec3 = freeEdges.cursor();

				LabelOffsets tmp2;
				while (ec3.hasCurrent()) {
					// nulled and tmp2 refer to the same copy.
					LabelOffsets nulled =
							tmp2 = tmp.copy();

					if (i > 0) {
						tmp2.x = 0.0;
					}

					if (i < (freeEdges.size() - 1)) {
						nulled.y = 0.0;
					}
					aliasStore.put(ec3.current(), tmp2);
					ec3.advance();
					i += 1;
				}
			}
			k += 1;
		}

		return;
	}

	/**
	 * A null input gives null. Otherwise it returns a new list of the unlocked edges in their
	 * original order, leaving source unchanged.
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
	 * Applies the same first-x, last-y offset rule as runLayout, for one edge and its list.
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
				LabelOffsets tmp2 = tmp.copy();

				if (i > 0) {
					tmp2.x = 0.0;
				}

				if (i < (sourceEdges.size() - 1)) {
					tmp2.y = 0.0;
				}
				aliasStore.put(ec.current(), tmp2);
				ec.advance();
				i += 1;
			}
		}

		return;
	}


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
	 * Checks connectivity with a throwaway EdgeRouter2. If the check passes, the discrete result
	 * is kept. If it fails, redirected edges and the subgraph edges are removed, and the
	 * continuous solver runs instead.
	 */
	private void rerouteSubgraph() {
		layoutGraph.partitionAllEdges();

		Graph graph2 = this.graph;
		SpanningTree settings2 = settings;
		EdgeRouter2 router = new EdgeRouter2(graph2, settings2);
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
			// This switch persists, so later runs also use the continuous solver.
			subgraphMode = MODE_CONTINUOUS;

			Operation sub = createSubgraphSolver();
			sub.execute(layoutGraph);
			subgraphEdges = sub.getResult();
		}

		return;
	}

}
