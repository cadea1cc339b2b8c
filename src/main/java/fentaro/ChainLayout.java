/*
 * Builds a tree of chain items from a layout graph's grouping properties, with this object as the
 * root chain, then assigns edge sections, boundary nodes and fixed nodes to the chain item that
 * best fits their layers. The constructor reads group, node-ID and parent-ID properties, makes a
 * ChainItem for each node with adjacency entries, and binds every node to its parent's chain or to
 * the root. Most later steps go through resolveNode, which maps a node or chain item to its
 * enclosing chain via bounds.itemOf. ancestorsOf climbs those links to the root. The first and
 * last layers that computeSpans sets on each chain drive every rank comparison.
 */
package fentaro;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

final class ChainLayout extends ChainItem {
	/*
	 * Acts as the root chain item: nodes without a parent chain are attached to it.
	 */
	/*
	 * The layout graph to process.
	 */
	@Nullable
	LayoutGraph graph;
	/*
	 * Vertex information of the layout nodes.
	 */
	EdgeVertexMapper nodeInfo;
	/*
	 * Chain item of each grouped node.
	 */
	NodeMap marks;
	/*
	 * All chain items, this one first.
	 */
	ArrayList chains;
	Graph extra;
	/*
	 * Whether grouping information is available.
	 */
	boolean valid = true;

	/**
	 * When a reader is missing, the constructor returns early with valid false, leaving marks null
	 * and chains empty; callers should check valid before using the other fields.
	 */
	ChainLayout(SequenceGraph ctx, LayoutGraph g, EdgeVertexMapper info) {
		// The root gets a null node, which is how resolveNode recognizes the top of the tree and
		// returns null, ending ancestorsOf.
		super(ctx, null);
		/*
		 * Find grouping informations.
		 */
		graph = g;
		nodeInfo = info;
		// The inherited bounds object is given the same vertex mapper, so bounds.itemOf and
		// resolveNode see the same node information.
		bounds.info = info;
		chains = new ArrayList();
		PropertyReader groupProp = g.reader(GroupingKeys.GROUP_KEY);
		PropertyReader idProp = g.reader(GroupingKeys.NODE_ID_KEY);
		PropertyReader parentIdProp = g.reader(GroupingKeys.PARENT_NODE_ID_KEY);
		if ((groupProp == null) || ((idProp == null) || (parentIdProp == null))) {
			valid = false;
			return;
		}
		/*
		 * Map ID -> node.
		 */
		marks = Containers.newObjectMap();
		AdjacencyIndex indices = new AdjacencyIndex(g);
		HashMap map = new HashMap();
		// The root is always the first entry in chains and is registered under a null key in
		// marks.
		chains.add(this);
		marks.set(null, this);
		for (NodeIterator it = g.nodes(); it.valid(); it.next()) {
			Node2 v = it.node();
			Object id = idProp.getValue(v);
			// Only nodes with at least one adjacency entry become chain items. The ID of any other
			// node maps to the node itself, so binding it below attaches a plain node rather than
			// a nested chain.
			if (indices.hasEntry(v) && !indices.entriesOf(v).isEmpty()) {
				ChainItem cn = new ChainItem(ctx, v);
				map.put(id, cn);
				chains.add(cn);
				marks.set(v, cn);
			} else {
				map.put(id, v);
			}
		}
		/*
		 * Skip leading nodes whose parent is known.
		 */
		NodeIterator itr = g.nodes();
		while (itr.valid() && map.containsKey(parentIdProp.getValue(itr.node()))) {
			itr.next();
		}
		/*
		 * Attach nodes to their parent chain items.
		 */
		NodeIterator dataItr = g.nodes();
		while (dataItr.valid()) {
			Node2 v = dataItr.node();
			Object id = idProp.getValue(v);
			Object parentId = parentIdProp.getValue(v);
			Object item = map.get(id);
			// A parent ID that is absent from the map, including a null ID, yields null here and
			// the node is bound to the root instead.
			ChainItem pciParent = (ChainItem) map.get(parentId);
			if (pciParent == null) {
				pciParent = this;
			}
			((EdgeLayoutItem) info.getVertexInfo(v)).addNode(pciParent.node);
			pciParent.bind(item);
			dataItr.next();
		}
		// If no node produced a chain item, only the root is in chains and grouping is treated as
		// unavailable.
		if (chains.size() <= 1) {
			valid = false;
		}
		indices.dispose();
	}

	private void visitLayers(LayerList layers, LayeringGraph layering) {
		for (int i = 0; i < layers.count(); i ++) {
			Node3 layer = layers.getNode(i);
			ListNode2 itr = layer.getBorder().head;
			visitLayer(layer, itr, layering, this);
		}
	}

	/**
	 * Recomputes each chain's span from scratch. Layers are visited in increasing order, so first
	 * and last become the lowest and highest layer holding one of the chain's nodes. The eligible
	 * variants skip layers of kind 2 or 3. Example: a chain with nodes on layers 2, 4 and 5, where
	 * layer 5 has kind 3, gets first 2, last 5, firstEligible 2 and lastEligible 4. Nodes flagged
	 * true in a non-null filter are ignored.
	 */
	private void computeSpans(LayerList layers, NodeMap filter) {
		Iterator itr0;

		for (itr0 = chains.iterator(); itr0.hasNext();) {
			ChainItem cn = (ChainItem) itr0.next();
			cn.first = null;
			cn.last = null;
			cn.firstEligible = null;
			cn.lastEligible = null;
		}

		for (int i = 0; i < layers.count(); i ++) {
			Node3 layer = layers.getNode(i);
			for (ListNode2 itr = layer.getBorder().head; itr != null; itr = itr.next) {
				Node2 n = (Node2) itr.value;
				if ((filter != null) && filter.getBool(n)) {
					continue;
				}
				ChainItem cn = resolveNode(n);
				if (cn == null) {
					NodeView info = nodeInfo.getVertexInfo(n);
					cn = bounds.itemOf(info.getNode());
				}
				if (cn.first == null) {
					cn.first = layer;
				}
				if ((cn.firstEligible == null) && ((layer.getKind() != 2) && (layer.getKind() != 3))) {
					cn.firstEligible = layer;
				}
				if ((layer.getKind() != 2) && (layer.getKind() != 3)) {
					cn.lastEligible = layer;
				}
				cn.last = layer;
			}
		}
		// Called only after every chain's span fields are final.
		onSpansComputed();
	}

	/*
	 * Edge chaining.
	 */
	private void propagateSingleEdges(EdgeVertexMapper info) {
		/*
		 * Marks the edge nodes whose chain has been handled.
		 */
		NodeMap visited = Containers.fromBooleans(new boolean[this.graph.nodeCount()]);
		// The first pass walks each run of consecutive type-1 nodes. A run starts only at a node
		// whose first incoming edge comes from the port edge's source, and the walk follows
		// firstOut targets until a node of another type appears.
		for (NodeIterator nodeItr = this.graph.nodes(); nodeItr.valid(); nodeItr.next()) {
			Node2 n = nodeItr.node();
			EdgeLayoutItem nodeInfo = (EdgeLayoutItem) info.getVertexInfo(n);
			if (nodeInfo.getType() == 1) {
				Edge edge = nodeInfo.getPort();
				if (visited.getBool(n) || n.firstIn.source != edge.source) {
					continue;
				}
				visited.setBool(n, true);
				for (;;) {
					/*
					 * Find the common parent chain.
					 */
					Node2 source = edge.source;
					Node2 target = edge.target;
					ChainItem parent = this;
					LinkedNodeList pathA = ancestorsOf(source);
					LinkedNodeList pathB = ancestorsOf(target);
					// Both ancestor lists end with the root, so popping equal tails strips the
					// shared chains. parent ends as the deepest common chain, and each list keeps
					// only the chains below it. Example: source chains [A, P, root] and target
					// chains [B, P, root] leave parent P, pathA [A] and pathB [B].
					while (!pathA.isEmpty() && !pathB.isEmpty() && pathA.tail.value == pathB.tail.value) {
						parent = (ChainItem) pathA.pollLast();
						pathB.pollLast();
					}
					nodeInfo.addNode(parent.node);
					/*
					 * Attach to the first source chain that ends at or after the rank.
					 */
					ListNode2 itr;
					// The degree is treated as a layer index here. The loops attach the innermost
					// source chain still present at that layer and the innermost target chain
					// already present.
					int rank = nodeInfo.getDegree();
					for (itr = pathA.head; itr != null; itr = itr.next) {
						ChainItem cn = (ChainItem) itr.value;
						if (cn.last.getIndex() >= rank) {
							nodeInfo.addNode(cn.node);
							break;
						}
					}
					/*
					 * Attach to the first target chain that starts at or before the rank.
					 */
					for (itr = pathB.head; itr != null; itr = itr.next) {
						ChainItem cn = (ChainItem) itr.value;
						if (cn.first.getIndex() <= rank) {
							nodeInfo.addNode(cn.node);
							break;
						}
					}
					/*
					 * Check for further nodes in chain.
					 */
					n = n.firstOut.target;
					nodeInfo = (EdgeLayoutItem) info.getVertexInfo(n);
					if (nodeInfo.getType() != 1) {
						break;
					}
				}
			}
		}
		// The second pass binds every type-1 node to its own chain. Clamping runs only when bounds
		// are available.
		boolean validInts = this.bounds.hasBounds();
		NodeIterator nodeItr = this.graph.nodes();
		while (nodeItr.valid()) {
			Node2 n = nodeItr.node();
			NodeView nodeInfo = info.getVertexInfo(n);
			if (nodeInfo.getType() == 1) {
				/*
				 * Bind this edge section to its chain.
				 */
				ChainItem cn = resolveNode(n);
				cn.bind(n);
				if (validInts) {
					clampToBounds(nodeInfo.getNode(), (EdgeLayoutItem) nodeInfo);
				}
			}
			nodeItr.next();
		}
	}

	/*
	 * Adds the node's bounds to the item when they lie beyond its layout node.
	 */
	final void clampToBounds(final Node2 n, EdgeLayoutItem pni) {
		// A lower bound above the label's index and an upper bound below it are each added as a
		// bend. Example: with label index 4, a lower bound at 6 is added and an upper bound at 3
		// is added. Nothing happens when the label is null.
		LayoutNode pni0 = pni.getLabel();
		LayoutNode lb = bounds.lowerBound(n);
		LayoutNode ub = bounds.upperBound(n);
		if (pni0 != null) {
			final int nr = pni0.index;
			if (lb != null) {
				if (lb.index > nr) {
					pni.addBend(lb);
				}
			}
			if (ub != null) {
				if (ub.index < nr) {
					pni.addBend(ub);
				}
			}
		}
	}

	/**
	 * The list runs from the innermost chain out to the root, which is always last. resolveNode
	 * throws if any node on the way has no chain item.
	 */
	final LinkedNodeList ancestorsOf(Node2 v) {
		LinkedNodeList result = new LinkedNodeList();
		ChainItem cn = resolveNode(v);
		while (cn != null) {
			result.add(cn);
			cn = resolveNode(cn);
		}
		return result;
	}

	/**
	 * Only records the chain's node in the vertex info. Callers bind the node to the chain
	 * separately.
	 */
	final void attachTo(Node2 n, ChainItem cn) {
		NodeView info = nodeInfo.getVertexInfo(n);
		((EdgeLayoutItem) info).addNode(cn.node);
	}

	/**
	 * Given a chain item, this returns the chain that encloses it, and returns null for the root.
	 * Given a node, it returns the item that bounds holds for the node's vertex-info node. Any
	 * other input, or a node without an item, throws IllegalStateException.
	 */
	final ChainItem resolveNode(Object o) {
		if (o instanceof ChainItem) {
			o = ((ChainItem) o).node;
			if (o == null) {
				return null;
			}
		}
		if (o instanceof Node2) {
			Node2 n = nodeInfo.getVertexInfo((Node2) o).getNode();
			ChainItem cn = bounds.itemOf(n);
			if (cn != null) {
				return cn;
			}
		}
		throw new IllegalStateException("Item has no parent");
	}

	private static void bindTo(Object o, ChainItem cn) {
		cn.bind(o);
	}

	private boolean isValid() {
		return valid;
	}

	/*
	 * Merge edge nodes to chain items.
	 */
	private boolean tryMergeEdge(Edge edge, EdgeVertexMapper info) {
		// There are two symmetric cases. In the first, the target has type 9 and its source has
		// type 15. In the second, the source has type 8 and its source has type 15. In either
		// case, if the edge's other end, or that end's source for type 8 or 9, is nested in the
		// found chain's node, the edge ends are merged into that chain's parent.
		Node2 source = edge.source;
		Node2 target = edge.target;
		ChainItem cn = null;
		NodeView sourceInfo = info.getVertexInfo(source);
		NodeView targetInfo = info.getVertexInfo(target);
		if (targetInfo.getType() == 9) {
			Node2 targetSource = targetInfo.getSource();
			if (info.getVertexInfo(targetSource).getType() == 15) {
				ChainItem cn0 = resolveNode(targetSource);
				Node2 v = source;
				if (sourceInfo.getType() == 8) {
					v = sourceInfo.getSource();
				}
				if (bounds.isNested(v, cn0.node)) {
					cn = resolveNode(cn0);
				}
			}
		}
		if ((cn == null) && (sourceInfo.getType() == 8)) {
			Node2 v1 = sourceInfo.getSource();
			if (info.getVertexInfo(v1).getType() == 15) {
				ChainItem cn0 = resolveNode(v1);
				Node2 v0 = target;
				if (targetInfo.getType() == 9) {
					v0 = targetInfo.getSource();
				}
				if (bounds.isNested(v0, cn0.node)) {
					cn = resolveNode(cn0);
				}
			}
		}
		// Only the type-9 target and type-8 source ends are attached, bound and clamped. The
		// result tells relaxEdges whether it still has to place the edge.
		if (cn != null) {
			if (targetInfo.getType() == 9) {
				attachTo(target, cn);
				cn.bind(target);
				clampToBounds(cn.node, (EdgeLayoutItem) targetInfo);
			}
			if (sourceInfo.getType() == 8) {
				attachTo(source, cn);
				cn.bind(source);
				clampToBounds(cn.node, (EdgeLayoutItem) sourceInfo);
			}
			return true;
		}
		return false;
	}

	/**
	 * Handles every edge that tryMergeEdge did not place, so each type-8 source and type-9 target
	 * end still ends up bound to some chain.
	 */
	private void relaxEdges(EdgeVertexMapper info) {
		EdgeIterator edgeItr = graph.edgeGraph.edges();
		while (edgeItr.valid()) {
			Edge edge = edgeItr.edge();
			if (!tryMergeEdge(edge, info)) {
				/*
				 * Pin source / target to the closest chains.
				 */
				Node2 source = edge.source;
				Node2 target = edge.target;
				NodeView sourceInfo = info.getVertexInfo(source);
				NodeView targetInfo = info.getVertexInfo(target);
				if (targetInfo.getType() == 9) {
					Node2 slice = targetInfo.getSource();
					NodeView p = info.getVertexInfo(slice);
					ChainItem pcn = resolveNode(resolveNode(slice));
					// Both ends are pinned to the parent chain of the target's source only when
					// that source has type 15 and the source end's rank lies within that chain's
					// first and last layers.
					if ((p.getType() == 15) && (sourceInfo.getType() == 8) && (sourceInfo.getDegree() >= pcn.first.getIndex()) && (sourceInfo.getDegree() <= pcn.last.getIndex())) {
						/*
						 * Pin both edge ends to the parent chain item.
						 */
						attachTo(target, pcn);
						attachTo(source, pcn);
						pcn.bind(target);
						clampToBounds(pcn.node, (EdgeLayoutItem) sourceInfo);
						pcn.bind(source);
						clampToBounds(pcn.node, (EdgeLayoutItem) targetInfo);
					} else {
						ChainItem cn;
						if (sourceInfo.getType() == 8) {
							Node2 sourceSource = sourceInfo.getSource();
							if (info.getVertexInfo(sourceSource).getType() == 15) {
								cn = resolveNode(resolveNode(sourceSource));
							} else {
								cn = resolveNode(sourceInfo.getSource());
							}
							attachTo(source, cn);
							cn.bind(source);
							clampToBounds(cn.node, (EdgeLayoutItem) sourceInfo);
						} else {
							cn = resolveNode(source);
						}
						/*
						 * Climb up until the chain ends at or after the target rank.
						 */
						final int targetRank = targetInfo.getDegree();
						// Climbing stops at the root even if the root's span is short. Example:
						// with target rank 7, a chain ending at layer 5 whose parent ends at 9,
						// the target is bound to the parent.
						while (cn != this) {
							if (cn.last.getIndex() >= targetRank) {
								break;
							}
							cn = resolveNode(cn);
						}
						attachTo(target, cn);
						cn.bind(target);
						clampToBounds(cn.node, (EdgeLayoutItem) targetInfo);
					}
				} else {
					// If the target is not type 9, only a type-8 source is placed. It climbs from
					// the target's chain to the first chain that starts at or before the source
					// rank.
					if (sourceInfo.getType() == 8) {
						ChainItem cn = resolveNode(target);
						final int rank = sourceInfo.getDegree();
						while (cn != this) {
							/*
							 * Climb up until the chain starts at or before the source rank.
							 */
							if (cn.first.getIndex() <= rank) {
								break;
							}
							cn = resolveNode(cn);
						}
						attachTo(source, cn);
						cn.bind(source);
						clampToBounds(cn.node, (EdgeLayoutItem) sourceInfo);
					}
				}
			}
			edgeItr.next();
		}
	}

	/**
	 * Each type-10 node defaults to the chain of its incoming neighbour. When a neighbour has type
	 * 15, that neighbour's node chooses the chain instead; when both do, nesting between the two
	 * nodes decides, or their shared node if they are equal.
	 */
	private void placeBoundaryNodes(EdgeVertexMapper info) {
		NodeIterator nodeItr = graph.nodes();
		while (nodeItr.valid()) {
			Node2 n = nodeItr.node();
			NodeView nodeInfo = info.getVertexInfo(n);
			if (nodeInfo.getType() == 10) {
				Node2 tailSource = n.firstIn.source;
				NodeView tailInfo = info.getVertexInfo(tailSource);
				NodeView headInfo = info.getVertexInfo(n.firstOut.target);
				ChainItem itemMerged = resolveNode(tailSource);
				if ((tailInfo.getType() == 15) && (headInfo.getType() == 15)) {
					if (bounds.isNested(tailInfo.getNode(), headInfo.getNode())) {
						itemMerged = resolveNode(headInfo.getNode());
					} else if (bounds.isNested(headInfo.getNode(), tailInfo.getNode())) {
						itemMerged = resolveNode(tailInfo.getNode());
					} else if (headInfo.getNode() == tailInfo.getNode()) {
						itemMerged = resolveNode(tailInfo.getNode());
					}
				} else if (tailInfo.getType() == 15) {
					itemMerged = resolveNode(tailInfo.getNode());
				} else if (headInfo.getType() == 15) {
					itemMerged = resolveNode(headInfo.getNode());
				}
				attachTo(n, itemMerged);
				itemMerged.bind(n);
				clampToBounds(itemMerged.node, (EdgeLayoutItem) nodeInfo);
			}
			nodeItr.next();
		}
	}

	/**
	 * Walks the root's lane at each level and lets every chain item placed there propagate.
	 * buildNodeLists must have filled the lanes first.
	 */
	private void propagateToNodes(LayerList layers, EdgeVertexMapper info) {
		for (int level = 0; level < layers.count(); level ++) {
			LinkedNodeList order = lane(level);
			ListNode2 next = order.head;
			while (next != null) {
				if (next.value instanceof ChainItem) {
					ChainItem cn = (ChainItem) next.value;
					cn.propagateAt(layers, level, info);
				}
				next = next.next;
			}
		}
	}

	/*
	 * Find the chain item that best fits a node at the given level.
	 */
	final ChainItem collectReachableAt(int level, Node2 init, boolean outgoing) {
		// The slack lets a chain that ends one layer early count for outgoing searches, and one
		// that starts one layer late count for incoming searches. Example: at level 5 going
		// outward, a chain spanning layers 2 to 4 qualifies because 4 + 1 >= 5.
		int upperSlack = outgoing ? 0 : 1;
		int lowerSlack = outgoing ? 1 : 0;
		HashMap scores = new HashMap();
		HashSet processed = new HashSet();
		NodeList incidentNodes = collectReachable(init, true);
		HashMap counters = new HashMap();

		LinkedNodeList bestCandidates = new LinkedNodeList();
		NodeIterator inIntsNew = incidentNodes.nodes();
		while (inIntsNew.valid()) {
			Node2 in = inIntsNew.node();
			ChainItem neighbor0 = resolveNode(in);
			if (neighbor0 != null) {
				if (counters.containsKey(neighbor0)) {
					int currentCount = ((Integer) counters.get(neighbor0)).intValue();
					counters.put(neighbor0, new Integer(currentCount + 1));
				} else {
					counters.put(neighbor0, new Integer(1));
				}
			}
			LinkedNodeList inIx = ancestorsOf(in);
			// delta counts down along the innermost-first ancestor list, so deeper chains score
			// higher and the root scores 1.
			int delta = inIx.size();
			ListNode2 itr = inIx.head;
			while (itr != null) {
				ChainItem item = (ChainItem) itr.value;
				if (((item.last.getIndex() + lowerSlack) >= level) && (((item.first.getIndex() - upperSlack) <= level) && !processed.contains(item))) {
					bestCandidates.add(item);
					processed.add(item);
					scores.put(item, new Integer(delta));
				}
				itr = itr.next;
				delta --;
			}
			inIntsNew.next();
		}
		/*
		 * A chain containing all reached nodes is taken right away.
		 */
		ListCursor cursor0;
		ChainItem top0;
		Integer best0;

		// For outward searches, a chain that directly holds every reached node wins at once.
		if (outgoing) {
			cursor0 = bestCandidates.cursor();
			while (cursor0.valid()) {
				top0 = (ChainItem) cursor0.value();
				if (counters.containsKey(top0)) {
					best0 = (Integer) counters.get(top0);
					int nval = best0.intValue();
					if (nval == incidentNodes.size()) {
						return top0;
					} else {
						cursor0.next();
					}
				} else {
					cursor0.next();
				}
			}
		}
		NodeList outIntsNew = collectReachable(init, false);
		LinkedNodeList bestCandidates2 = new LinkedNodeList();
		LinkedNodeList preferredItems = new NodeList();
		processed.clear();
		counters.clear();
		NodeIterator itr2 = outIntsNew.nodes();
		while (itr2.valid()) {
			Node2 out = itr2.node();
			ChainItem top1 = resolveNode(out);
			if (top1 != null) {
				if (counters.containsKey(top1)) {
					Integer currentCount = (Integer) counters.get(top1);
					int nval = currentCount.intValue();
					counters.put(top1, new Integer(nval + 1));
				} else {
					counters.put(top1, new Integer(1));
				}
			}
			LinkedNodeList outIx = ancestorsOf(out);
			int delta = outIx.size();
			ListNode2 itr1 = outIx.head;
			while (itr1 != null) {
				ChainItem item = (ChainItem) itr1.value;
				if (((item.last.getIndex() + lowerSlack) >= level) && ((item.first.getIndex() - upperSlack) <= level)) {
					if (!processed.contains(item)) {
						bestCandidates2.add(item);
						processed.add(item);
						// Chains reached in both directions are preferred. Chains reached only
						// backward join the outward candidates with their own score.
						if (scores.containsKey(item)) {
							preferredItems.add(item);
						} else {
							bestCandidates.add(item);
							scores.put(item, new Integer(delta));
						}
					}
				}
				itr1 = itr1.next;
				delta --;
			}
			itr2.next();
		}
		if (!outgoing) {
			ListCursor cursor1 = bestCandidates2.cursor();
			while (cursor1.valid()) {
				ChainItem top = (ChainItem) cursor1.value();
				if (counters.containsKey(top)) {
					Integer currentCount = (Integer) counters.get(top);
					int nval = currentCount.intValue();
					if (nval == outIntsNew.size()) {
						return top;
					} else {
						cursor1.next();
					}
				} else {
					cursor1.next();
				}
			}
		}
		// The highest score wins. The strict comparison keeps the earliest candidate on ties, and
		// null is returned when no chain spans the level.
		LinkedNodeList selection = preferredItems.isEmpty() ? bestCandidates : preferredItems;
		if (selection.isEmpty()) {
			return null;
		}
		ChainItem best = (ChainItem) selection.head.value;
		final Integer top = (Integer) scores.get(best);
		int topVal = top.intValue();
		ListCursor cursor1 = selection.cursor();
		while (cursor1.valid()) {
			ChainItem item = (ChainItem) cursor1.value();
			final Integer inumber = (Integer) scores.get(item);
			int inval = inumber.intValue();
			if (topVal < inval) {
				best = item;
				topVal = inval;
			}
			cursor1.next();
		}
		return best;
	}

	/**
	 * Outward searches start from init's successors, and backward searches from its predecessors.
	 * Nodes of type 6 or 7 are not collected; their predecessors are queued in their place, and
	 * the loop ends when the queue is empty.
	 */
	private NodeList collectReachable(Node2 init, boolean outgoing) {
		NodeList intsDone = new NodeList();
		NodeList intsNew = new NodeList();

		boolean run;
		Node2 v = init;
		if (outgoing) {
			intsNew.appendAll(v.successors());
			run = true;
		} else {
			run = false;
		}
		while (true) {
			if (run) {
				if (intsNew.isEmpty()) {
					return intsDone;
				}
				v = intsNew.popFirst();
				NodeView vertexInfo = nodeInfo.getVertexInfo(v);
				if ((vertexInfo.getType() != 6) && (vertexInfo.getType() != 7)) {
					intsDone.add(v);
					run = true;
				} else {
					run = false;
				}
			} else {
				/*
				 * Nodes of type 6 and 7 are passed through via their predecessors.
				 */
				intsNew.appendAll(v.predecessors());
				run = true;
			}
		}
	}

	/**
	 * Type-6 nodes take the best chain found by searching outward, and type-7 nodes the best found
	 * by searching backward. Each is then attached, bound and clamped.
	 */
	private void placeFixedNodes(LayerList layers) {
		for (int level = 0; level < layers.count(); level ++) {
			Node3 layer = layers.getNode(level);
			ListNode2 cursor = layer.getBorder().head;
			while (cursor != null) {
				Node2 n = (Node2) cursor.value;
				NodeView vertexInfo = nodeInfo.getVertexInfo(n);
				if (vertexInfo.getType() == 6) {
					ChainItem cn0 = collectReachableAt(level, n, true);
					((EdgeLayoutItem) vertexInfo).addNode(cn0.node);
					cn0.bind(n);
					clampToBounds(cn0.node, (EdgeLayoutItem) vertexInfo);
				} else if (vertexInfo.getType() == 7) {
					ChainItem cn0 = collectReachableAt(level, n, false);
					((EdgeLayoutItem) vertexInfo).addNode(cn0.node);
					cn0.bind(n);
					clampToBounds(cn0.node, (EdgeLayoutItem) vertexInfo);
				}
				cursor = cursor.next;
			}
		}
	}

	/**
	 * This relies on computeSpans having set first and last for every chain. The weights array has
	 * one entry per layer in the span, indexed from first. Example: a chain spanning layers 3 to 5
	 * gets three entries.
	 */
	private void buildNodeLists(LayerList layers, EdgeVertexMapper info) {
		for (int j = 0; j < chains.size(); j ++) {
			ChainItem item = (ChainItem) chains.get(j);
			final int min = item.first.getIndex();
			final int max = item.last.getIndex();
			item.weights = new WeightedLayer[max - min + 1];
			for (int i = min; i <= max; i ++) {
				item.weights[i - min] = new WeightedLayer();
			}
		}
		for (int i = 0; i < layers.count(); i ++) {
			ListNode2 itr = layers.getNode(i).getBorder().head;
			while (itr != null) {
				Node2 n = (Node2) itr.value;
				ChainItem cn = resolveNode(n);
				cn.lane(i).add(n);
				NodeView nodeInfo2 = info.getVertexInfo(n);
				// For a type-12 node, the chain itself is also placed in its parent's lane at that
				// layer. This is how nested chains appear in the lanes that propagateToNodes
				// walks.
				if (nodeInfo2.getType() == 12) {
					resolveNode(cn).lane(i).add(cn);
				}
				itr = itr.next;
			}
		}
	}

	/**
	 * Marks va and the nodes of all its ancestor chains by node index. If vb is marked, va is
	 * returned; otherwise the first marked chain node along vb's ancestors is returned. The root's
	 * null node is never marked, so sharing only the root gives null, as does a null argument.
	 */
	private Node2 commonAncestor(Node2 va, Node2 vb) {
		if (va == vb) {
			return va;
		} else if ((va != null) && (vb != null)) {
			Node2 node = va;
			int[] boolMap = new int[node.graph.nodeCount()];
			LinkedNodeList path0 = ancestorsOf(va);
			LinkedNodeList path1 = ancestorsOf(vb);
			boolMap[va.index()] ++;
			ListCursor cursor = path0.cursor();
			while (cursor.valid()) {
				Object m = cursor.value();
				Node2 n = null;
				if (m instanceof Node2) {
					n = (Node2) m;
				}
				if (m instanceof ChainItem) {
					n = ((ChainItem) m).node;
				}
				if (n != null) {
					int nval = n.index();
					boolMap[nval] = boolMap[nval] + 1;
				}
				cursor.next();
			}
			int nval = vb.index();
			if (boolMap[nval] > 0) {
				return node;
			}
			cursor = path1.cursor();
			while (cursor.valid()) {
				Object m = cursor.value();
				Node2 n = null;
				if (m instanceof Node2) {
					n = (Node2) m;
				}
				if (m instanceof ChainItem) {
					n = ((ChainItem) m).node;
				}
				if ((n != null) && (boolMap[n.index()] > 0)) {
					node = n;
					return node;
				}
				cursor.next();
			}
			return null;
		}
		return null;
	}
}
