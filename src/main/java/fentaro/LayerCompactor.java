/*
 * Rebuilds the layer assignment of a layered graph by turning its current layering, group nesting,
 * row partitions and per-node layer constraints into one ConstraintSet, then re-running a
 * LayerSequencer over it. compact is the entry point: it records node and edge order, recurses
 * through the groups with compactGroup and compactChildren to give each group a top and a bottom
 * bound, and adds edge, group-edge, row-separator and user constraints. It then sequences the
 * graph with nodeMapper installed as the original-node provider, removes its temporary nodes and
 * edges, refills the LayerList from the computed levels and restores the recorded order.
 * addSequenceEdges, addGroupEdgeConstraints, insertDummyNodes, applyConstraints and
 * constrainKeptGroup hold the same steps that compact performs inline. The fields keepLayers and
 * nodeMapper are assigned at the start of compact and read by every helper, so the helpers depend
 * on compact having set them.
 */
package fentaro;

import java.util.Collection;
import java.util.HashMap;

/**
 * Holds no state besides the two fields below, both reassigned by compact, so nothing from one run
 * is used by the next except through those assignments.
 */
final class LayerCompactor {
	/**
	 * Source of the kept-layer flags, read per node and, for the top of the hierarchy, per graph;
	 * when null, isOnKeptLayer answers false for every node.
	 */
	private PropertyReader keepLayers;
	/**
	 * Replaced with a new GroupFilter on every compact call; it turns nodes into the keys handed
	 * to the ConstraintSet and is also installed as the original-node provider while the sequencer
	 * runs.
	 */
	PropertyReader nodeMapper;

	private LayerCompactor() {
	}

	/**
	 * Expects mapper to give, through getDegree, the current layer index of each node listed in
	 * layers. It leaves the graph untouched when there is no sequence-graph provider, and leaves
	 * it unchanged apart from the prepare/restore pair when that sequence graph's options are
	 * disabled.
	 */
	public final void compact(final LayoutGraph graph, final LayerList layers, final EdgeVertexMapper mapper) {
		final PropertyReader pred;
		// With no provider the method returns before creating any map, so there is nothing to
		// dispose.
		if ((pred = graph.getDataProvider(LayoutKeys.SEQUENCE_GRAPH_KEY)) == null) {
			return;
		}
		this.nodeMapper = new GroupFilter(this);
		final SequenceGraph sequenceGraph;
		(sequenceGraph = (SequenceGraph) pred.getValue(graph)).prepare();
		// restore is paired with the prepare call above, so the early return still leaves the
		// sequence graph as it was found.
		if (!sequenceGraph.options.enabled) {
			sequenceGraph.restore();
			return;
		}
		// Read again on every run; a graph without this provider makes isOnKeptLayer false
		// everywhere, so every group is compacted through dummy nodes.
		this.keepLayers = graph.getDataProvider("y.layout.hierarchic.incremental.LayerCompactor.KEEP_LAYERS_DPKEY");
		final NodeMap topDummy = graph.createNodeMap();
		final NodeMap bottomDummy = graph.createNodeMap();
		// indexOf, outIndex and inIndex record the present node order and each edge's position in
		// its source's and target's lists, so the sorts at the end can put both orders back after
		// sequencing.
		final NodeMap indexOf = graph.createNodeMap();
		final PropertyStore outIndex = graph.createEdgeMap();
		final PropertyStore inIndex = graph.createEdgeMap();
		// Taken before the layers are cleared further down; only the nodes captured here are
		// placed into the rebuilt layers.
		final NodeList[] layerNodes = new NodeList[layers.size()];
		for (int i = 0; i < layers.size(); ++i) {
			final Node3 layer = layers.getNode(i);
			layerNodes[i] = layer.nodes();
			final NodeCursor nc;
			for (nc = layerNodes[i].cursor(); nc.ok(); nc.next()) {
				final Node2 node = nc.node();
				indexOf.putInt(node, node.index());
				// j is the edge's position in the node's out-list, so the third outgoing edge
				// stores 2; the in-list loop below numbers the incoming edges the same way.
				int j = 0;
				Edge e = node.firstOut;
				while (e != null) {
					outIndex.putInt(e, j);
					++j;
					e = e.nextOut;
				}
				j = 0;
				e = node.firstIn;
				while (e != null) {
					inIndex.putInt(e, j);
					++j;
					e = e.nextIn;
				}
			}
		}
		final LayerSequencer sequencer = new LayerSequencer();
		final ConstraintSet constraintSet = new LayoutConstraintSet(graph);
		final NodeList dummyNodes = new NodeList();
		final NodeMap positionMap = graph.createNodeMap();
		// NODE_ID_KEY is swapped for a ChainedMapper over the original provider while constraints
		// are built, and the original is put back just before sequencing.
		final PropertyReader originalKeyProvider = graph.getDataProvider(GroupingKeys.NODE_ID_KEY);
		final ChainedMapper anyKeyProvider = new ChainedMapper(this, originalKeyProvider);
		graph.setDataProvider(GroupingKeys.NODE_ID_KEY, anyKeyProvider);
		// Starts the group recursion at the top of the hierarchy (group null), which gets no
		// dummies itself; it must run before the group-edge and row steps because they read the
		// dummy maps and positionMap ranks it fills.
		this.compactGroup(graph, constraintSet, mapper, null, topDummy, bottomDummy, dummyNodes, positionMap);
		final EdgeVertexMapper edgeMapper = mapper;
		final ConstraintSet constraints = constraintSet;
		final Graph graphBase = graph;
		final LayerCompactor self = this;
		// Same steps as addSequenceEdges: one layering constraint per edge between plain nodes.
		final AdjacencyIndex index = new AdjacencyIndex(graphBase);
		final EdgeCursor ec;
		for (ec = graphBase.edges.cursor(); ec.ok(); ec.next()) {
			final Edge edge;
			final Node2 source = (edge = ec.edge()).source;
			final Node2 target = edge.target;
			final NodeView info1 = edgeMapper.getVertexInfo(source);
			final NodeView info2 = edgeMapper.getVertexInfo(target);
			// Edges touching a group node or a node without vertex info get no constraint here;
			// group edges are handled in the next pass.
			if (info1 == null || info2 == null || index.isGroup(source) || index.isGroup(target)) {
				continue;
			}
			// getDegree on the vertex info serves as the node's current layer index throughout
			// this class.
			final int layer1 = info1.getDegree();
			final int layer2 = info2.getDegree();
			final Node2 parent1 = index.parentOf(source);
			final Node2 parent2 = index.parentOf(target);
			final Object sourceKey = self.nodeMapper.getValue(source);
			final Object targetKey = self.nodeMapper.getValue(target);
			// Both ends share a parent that is not kept, so the edge's current direction is
			// reinforced inside that parent.
			if (parent1 == parent2 && !self.isOnKeptLayer(parent1, graphBase, index)) {
				if (layer1 < layer2) {
					// Example: an edge from layer 2 to layer 5 in a graph of 40 edges becomes an
					// at-least-1 constraint from source to target with weight 4000; an edge
					// pointing upward is turned around so the constraint still runs from the lower
					// layer, and same-layer ends are tied equal.
					constraints.addAtLeastWeighted(sourceKey, targetKey, 1, 100 * graphBase.edges.size);
				} else if (layer2 < layer1) {
					constraints.addAtLeast(targetKey, sourceKey, 1);
				} else {
					constraints.addEqual(sourceKey, targetKey);
				}
			} else {
				// Reaching here with equal parents means that parent is kept, so the kept-group
				// constraints already fix these nodes; edges whose two parents are both kept are
				// skipped too.
				if (parent1 == parent2 || (self.isOnKeptLayer(parent1, graphBase, index) && self.isOnKeptLayer(parent2, graphBase, index))) {
					continue;
				}
				// Edges that cross parents keep their current direction with an unweighted
				// distance of 1.
				if (layer1 < layer2) {
					constraints.addAtLeast(sourceKey, targetKey, 1);
				} else if (layer2 < layer1) {
					constraints.addAtLeast(targetKey, sourceKey, 1);
				} else {
					constraints.addEqual(sourceKey, targetKey);
				}
			}
		}
		index.dispose();
		final NodeMap groupEdgePositionMap = positionMap;
		final ConstraintSet groupEdgeConstraints = constraintSet;
		final NodeMap groupEdgeBottomDummy = bottomDummy;
		final NodeMap groupEdgeTopDummy = topDummy;
		final LayoutGraph groupEdgeGraph;
		final LayerCompactor groupEdgeSelf = this;
		// Same steps as addGroupEdgeConstraints; it relies on the top and bottom entries and
		// positionMap ranks written during the group recursion.
		final AdjacencyIndex groupEdgeIndex = new AdjacencyIndex(groupEdgeGraph = graph);
		// edgeDone marks each edge once it is handled, so an edge between two groups, seen from
		// both ends, is constrained only once.
		final PropertyStore edgeDone = groupEdgeGraph.createEdgeMap();
		final NodeCursor groupCursor;
		for (groupCursor = groupEdgeGraph.nodes.cursor(); groupCursor.ok(); groupCursor.next()) {
			final Node2 group = groupCursor.node();
			if (!groupEdgeIndex.isGroup(group)) {
				continue;
			}
			final Node2 top = (Node2) groupEdgeTopDummy.get(group);
			final Node2 bottom = (Node2) groupEdgeBottomDummy.get(group);
			// Groups lacking either bound are skipped; for a kept group computeBounds leaves them
			// null when the group has no children.
			if (top == null || bottom == null) {
				continue;
			}
			// y1 and y2 are the first and last layer of the group's span as recorded in
			// positionMap.
			final int y1 = groupEdgePositionMap.rank(top);
			final int y2 = groupEdgePositionMap.rank(bottom);
			final EdgeCursor groupEdgeCursor;
			for (groupEdgeCursor = new EdgeList(group.edges()).cursor(); groupEdgeCursor.ok(); groupEdgeCursor.next()) {
				final Edge edge;
				if (!edgeDone.isMarked(edge = groupEdgeCursor.edge())) {
					final Node2 opposite = edge.opposite(group);
					final Node2 right = opposite;
					final Node2 left = group;
					final AdjacencyIndex commonIndex = groupEdgeIndex;
					Node2 common;
					// first entry of the right node's list that also occurs for the left node
					findCommon: {
						// A self-loop takes the group's parent as the shared entry.
						if (left == right) {
							common = commonIndex.parentOf(left);
						} else if (left == null || right == null) {
							common = null;
						} else {
							// marker is indexed by node index and counts the left node plus every
							// node in its adjacency list, so the scan over the right node's list
							// can test membership in constant time.
							final int[] marker = new int[left.graph.nodes.size];
							final LinkedNodeList adj1 = commonIndex.adjacencyOf(left);
							final LinkedNodeList adj2 = commonIndex.adjacencyOf(right);
							int n = left.index();
							++marker[n];
							LinkedNodeList list = adj1;
							ListCursor lc = list.cursor();
							while (lc.hasCurrent()) {
								final Object current = lc.current();
								Node2 entry = null;
								if (current instanceof Node2) {
									entry = (Node2) current;
								}
								if (entry != null) {
									n = entry.index();
									++marker[n];
								}
								lc.advance();
							}
							list = adj2;
							lc = list.cursor();
							// Because the left node itself is marked, the group is found as the
							// shared entry whenever it appears in the opposite node's list.
							while (lc.hasCurrent()) {
								final Object current = lc.current();
								Node2 entry = null;
								if (current instanceof Node2) {
									entry = (Node2) current;
								}
								if (entry != null && marker[entry.index()] > 0) {
									common = entry;
									break findCommon;
								}
								lc.advance();
							}
							common = null;
						}
					}
					final Node2 chainNode = common;
					// When the shared entry is the group or the opposite node, or both parents are
					// kept, the edge is only marked done and adds no constraint.
					if (common == group || chainNode == opposite || (groupEdgeSelf.isOnKeptLayer(groupEdgeIndex.parentOf(group), groupEdgeGraph, groupEdgeIndex) && groupEdgeSelf.isOnKeptLayer(groupEdgeIndex.parentOf(opposite), groupEdgeGraph, groupEdgeIndex))) {
						edgeDone.putBool(edge, true);
					} else {
						Node2 oppTop = opposite;
						Node2 oppBottom = opposite;
						int y3;
						int y4;
						// For an opposite group, its bounds come from its own dummies; a missing
						// dummy falls back to the group node's own layer.
						if (groupEdgeIndex.isGroup(opposite)) {
							final Node2 topDummyNode;
							if ((topDummyNode = (Node2) groupEdgeTopDummy.get(opposite)) != null) {
								oppTop = topDummyNode;
								y3 = groupEdgePositionMap.rank(oppTop);
							} else {
								final NodeView oppositeInfo = edgeMapper.getVertexInfo(opposite);
								y3 = oppositeInfo.getDegree();
							}
							final Node2 bottomDummyNode;
							if ((bottomDummyNode = (Node2) groupEdgeBottomDummy.get(opposite)) != null) {
								oppBottom = bottomDummyNode;
								y4 = groupEdgePositionMap.rank(oppBottom);
							} else {
								final NodeView oppositeInfo = edgeMapper.getVertexInfo(opposite);
								y4 = oppositeInfo.getDegree();
							}
						} else {
							final NodeView oppTopInfo = edgeMapper.getVertexInfo(oppTop);
							y3 = oppTopInfo.getDegree();
							final NodeView oppBottomInfo = edgeMapper.getVertexInfo(oppBottom);
							y4 = oppBottomInfo.getDegree();
						}
						// Example: a group spanning layers 2 to 4 against a node on layer 6 gives
						// y2 < y3, so the group's bottom must precede the node by at least 1;
						// against a span of 0 to 1 the order is reversed; against a span of 3 to 5
						// the spans overlap, and both the top pair and the bottom pair keep their
						// present order with distance 0.
						if (y2 < y3) {
							groupEdgeConstraints.addAtLeast(groupEdgeSelf.nodeMapper.getValue(bottom), groupEdgeSelf.nodeMapper.getValue(oppTop), 1);
						} else if (y4 < y1) {
							groupEdgeConstraints.addAtLeast(groupEdgeSelf.nodeMapper.getValue(oppBottom), groupEdgeSelf.nodeMapper.getValue(top), 1);
						} else {
							// Equal ranks add nothing for that pair, leaving the solver free to
							// place them.
							if (y1 < y3) {
								groupEdgeConstraints.addAtLeast(groupEdgeSelf.nodeMapper.getValue(top), groupEdgeSelf.nodeMapper.getValue(oppTop), 0);
							} else if (y1 > y3) {
								groupEdgeConstraints.addAtMost(groupEdgeSelf.nodeMapper.getValue(top), groupEdgeSelf.nodeMapper.getValue(oppTop), 0);
							}
							if (y2 < y4) {
								groupEdgeConstraints.addAtLeast(groupEdgeSelf.nodeMapper.getValue(bottom), groupEdgeSelf.nodeMapper.getValue(oppBottom), 0);
							} else if (y2 > y4) {
								groupEdgeConstraints.addAtMost(groupEdgeSelf.nodeMapper.getValue(bottom), groupEdgeSelf.nodeMapper.getValue(oppBottom), 0);
							}
						}
						edgeDone.putBool(edge, true);
					}
				}
			}
		}
		groupEdgeGraph.disposeEdgeMap(edgeDone);
		groupEdgeIndex.dispose();
		final ConstraintSet rowConstraints = constraintSet;
		final NodeMap rowBottomDummy = bottomDummy;
		final NodeMap rowTopDummy = topDummy;
		final LayoutGraph rowGraph = graph;
		final AlignmentInfo align;
		final Node2[] dnodes;
		// Same steps as insertDummyNodes; without AlignmentInfo no separators exist, rowNodes
		// stays null and the removal after sequencing is skipped.
		if ((align = AlignmentInfo.get(graph)) == null) {
			dnodes = null;
		} else {
			final AdjacencyIndex rowGroupIndex = new AdjacencyIndex(rowGraph);
			// The node array is taken before the separators are created, so the separators
			// themselves are not scanned as partition members.
			final Node2[] nodes = rowGraph.getNodeArray();
			// Needs at least one row, since the separator array has rowCount - 1 entries. With 3
			// rows, separators[0] and separators[1] are chained by addSequence.
			final int rowCount = align.rows.size();
			// one separator node between each pair of consecutive rows
			final Node2[] separators = new Node2[rowCount - 1];
			for (int i = 0; i < separators.length; ++i) {
				separators[i] = rowGraph.createNode();
				if (i > 0) {
					rowConstraints.addSequence(separators[i - 1], separators[i]);
				}
			}
			final PropertyReader rowProvider;
			if ((rowProvider = rowGraph.getDataProvider(AlignmentInfo.ROW_KEY)) != null) {
				for (int j = 0; j < nodes.length; ++j) {
					final Node2 node = nodes[j];
					final PartitionData data;
					// Nodes without partition data or without a row stay free of row constraints.
					if ((data = (PartitionData) rowProvider.getValue(node)) == null) {
						continue;
					}
					final PartitionRow row;
					if ((row = data.getRow()) == null) {
						continue;
					}
					// Example with three rows: a node in row 1 gets an at-most-1 constraint
					// against separator 0 and an at-least-1 constraint against separator 1; row 0
					// gets only the second kind, row 2 only the first. A group is bracketed by its
					// top bound above and its bottom bound below.
					if (rowGroupIndex.isGroup(node)) {
						if (row.index > 0) {
							rowConstraints.addAtMost(rowTopDummy.get(node), separators[row.index - 1], 1);
						}
						if (row.index < rowCount - 1) {
							rowConstraints.addAtLeast(rowBottomDummy.get(node), separators[row.index], 1);
						}
					} else {
						if (row.index > 0) {
							rowConstraints.addAtMost(node, separators[row.index - 1], 1);
						}
						if (row.index < rowCount - 1) {
							rowConstraints.addAtLeast(node, separators[row.index], 1);
						}
					}
				}
			}
			rowGroupIndex.dispose();
			// The separators are handed on so they can be deleted once sequencing is done.
			dnodes = separators;
		}
		final Node2[] rowNodes = dnodes;
		final int layerCount = layers.size();
		final EdgeVertexMapper userMapper = mapper;
		final ConstraintSet userConstraints = constraintSet;
		final NodeMap userBottomDummy = bottomDummy;
		final NodeMap userTopDummy = topDummy;
		final LayoutGraph userGraph = graph;
		PropertyReader constraintProvider;
		PropertyReader constraintData;
		// Same steps as applyConstraints; both the provider and the value it gives for the graph
		// must be non-null for any user constraint to apply.
		if ((constraintProvider = graph.getDataProvider(ConstraintFactory.CONSTRAINT_KEY)) != null && (constraintData = (PropertyReader) constraintProvider.getValue(userGraph)) != null) {
			final PropertyReader originalNodes = userGraph.getDataProvider(SharedKeys.ORIGINAL_NODE_KEY);
			// Maps each node's original key, or the node itself when it has none, back to the
			// node, so constraint target keys can be resolved; when two nodes share a key, the
			// later one wins.
			final HashMap nodeByKey = new HashMap();
			if (originalNodes != null) {
				final NodeCursor keyCursor;
				for (keyCursor = userGraph.nodes.cursor(); keyCursor.ok(); keyCursor.next()) {
					final Node2 node = keyCursor.node();
					nodeByKey.put(originalNodes.getValue(node) != null ? originalNodes.getValue(node) : node, node);
				}
			} else {
				final NodeCursor keyCursor;
				for (keyCursor = userGraph.nodes.cursor(); keyCursor.ok(); keyCursor.next()) {
					final Node2 node = keyCursor.node();
					nodeByKey.put(node, node);
				}
			}
			final AdjacencyIndex userGroupIndex = new AdjacencyIndex(userGraph);
			final NodeCursor nodeCursor;
			for (nodeCursor = userGraph.nodes.cursor(); nodeCursor.ok(); nodeCursor.next()) {
				final Node2 node = nodeCursor.node();
				final LinkedNodeList nodeConstraints;
				// The constraint list is looked up with the same key rule used to fill nodeByKey.
				if ((nodeConstraints = (LinkedNodeList) constraintData.getValue(originalNodes != null && originalNodes.getValue(node) != null ? originalNodes.getValue(node) : node)) == null) {
					continue;
				}
				// For a group this is the layer of its first non-group node, as layerOf picks it.
				final int layer = layerOf(node, userGroupIndex, userMapper);
				final ListCursor lc = nodeConstraints.cursor();
				while (lc.hasCurrent()) {
					final Object object;
					if ((object = lc.current()) instanceof LayerConstraint) {
						final LayerConstraint constraint = (LayerConstraint) object;
						final Node2 other = (Node2) nodeByKey.get(constraint.targetKey);
						final byte type = constraint.type;
						// Type 0 ties the two nodes only if they already share a layer; a group
						// stands in through its top bound, and a missing bound drops the
						// constraint.
						if (type == 0) {
							if (layer == layerOf(other, userGroupIndex, userMapper)) {
								if (userGroupIndex.isGroup(node) && userGroupIndex.isGroup(other)) {
									final Node2 nodeTop = (Node2) userTopDummy.get(node);
									final Node2 otherTop = (Node2) userTopDummy.get(other);
									if (nodeTop != null && otherTop != null) {
										userConstraints.addEqual(otherTop, nodeTop);
									}
								} else if (userGroupIndex.isGroup(node)) {
									final Node2 nodeTop;
									if ((nodeTop = (Node2) userTopDummy.get(node)) != null) {
										userConstraints.addEqual(other, nodeTop);
									}
								} else if (userGroupIndex.isGroup(other)) {
									final Node2 otherTop;
									if ((otherTop = (Node2) userTopDummy.get(other)) != null) {
										userConstraints.addEqual(otherTop, node);
									}
								} else {
									userConstraints.addEqual(other, node);
								}
							}
						} else if (type == -1) {
							// Type -1 applies only when the other node is on the same or a later
							// layer, pairing this node's bottom with the other's top.
							final int otherLayer;
							if ((otherLayer = layerOf(other, userGroupIndex, userMapper)) >= layer) {
								// The requested distance is capped at the present gap: node on
								// layer 2, other on layer 5, distance 4 gives min(4, 3) = 3.
								final int dist = Math.min(constraint.distance, otherLayer - layer);
								if (userGroupIndex.isGroup(node) && userGroupIndex.isGroup(other)) {
									final Node2 nodeBottom = (Node2) userBottomDummy.get(node);
									final Node2 otherTop = (Node2) userTopDummy.get(other);
									if (nodeBottom != null && otherTop != null) {
										userConstraints.addAtMostWeighted(otherTop, nodeBottom, dist, constraint.weight);
									}
								} else if (userGroupIndex.isGroup(node)) {
									final Node2 nodeBottom;
									if ((nodeBottom = (Node2) userBottomDummy.get(node)) != null) {
										userConstraints.addAtMostWeighted(other, nodeBottom, dist, constraint.weight);
									}
								} else if (userGroupIndex.isGroup(other)) {
									final Node2 otherTop;
									if ((otherTop = (Node2) userTopDummy.get(other)) != null) {
										userConstraints.addAtMostWeighted(otherTop, node, dist, constraint.weight);
									}
								} else {
									userConstraints.addAtMostWeighted(other, node, dist, constraint.weight);
								}
							}
						} else if (type == 1) {
							final int otherLayer;
							// Type 1 mirrors type -1: the other node must be on the same or an
							// earlier layer, the distance is capped at layer minus otherLayer, and
							// the other's bottom is paired with this node's top.
							if ((otherLayer = layerOf(other, userGroupIndex, userMapper)) <= layer) {
								final int dist = Math.min(constraint.distance, layer - otherLayer);
								if (userGroupIndex.isGroup(node) && userGroupIndex.isGroup(other)) {
									final Node2 nodeTop = (Node2) userTopDummy.get(node);
									final Node2 otherBottom = (Node2) userBottomDummy.get(other);
									if (nodeTop != null && otherBottom != null) {
										userConstraints.addAtLeastWeighted(otherBottom, nodeTop, dist, constraint.weight);
									}
								} else if (userGroupIndex.isGroup(node)) {
									final Node2 nodeTop;
									if ((nodeTop = (Node2) userTopDummy.get(node)) != null) {
										userConstraints.addAtLeastWeighted(other, nodeTop, dist, constraint.weight);
									}
								} else if (userGroupIndex.isGroup(other)) {
									final Node2 otherBottom;
									if ((otherBottom = (Node2) userBottomDummy.get(other)) != null) {
										userConstraints.addAtLeastWeighted(otherBottom, node, dist, constraint.weight);
									}
								} else {
									userConstraints.addAtLeastWeighted(other, node, dist, constraint.weight);
								}
							}
						} else if (type == 2) {
							// Type 2 pins only top-level nodes now on the first layer; a group is
							// pinned through its top bound.
							if (layer == 0 && userGroupIndex.parentOf(node) == null) {
								if (userGroupIndex.isGroup(node)) {
									userConstraints.addPin((Node2) userTopDummy.get(node));
								} else {
									userConstraints.addPin(node);
								}
							}
						} else if (type == -2 && layer == layerCount - 1 && userGroupIndex.parentOf(node) == null) {
							if (userGroupIndex.isGroup(node)) {
								userConstraints.addPinLast((Node2) userTopDummy.get(node));
							} else {
								userConstraints.addPinLast(node);
							}
						}
					}
					lc.advance();
				}
			}
			userGroupIndex.dispose();
		}
		// Everything that reads the ChainedMapper has run, so the caller's provider is put back
		// before sequencing.
		graph.setDataProvider(GroupingKeys.NODE_ID_KEY, originalKeyProvider);
		// Pairs with prepare above; the sequence graph must be restored before the sequencer runs
		// on the graph.
		sequenceGraph.restore();
		final NodeMap order = graph.createNodeMap();
		final EdgeList removed = new EdgeList();
		sequencer.enabled = true;
		final PropertyReader previousProvider = graph.getDataProvider(SharedKeys.ORIGINAL_NODE_KEY);
		// The sequencer sees nodeMapper as the original-node provider; the finally block removes
		// it and reinstates the previous provider even if run throws, and leaves the key unset
		// when there was none before.
		graph.setDataProvider(SharedKeys.ORIGINAL_NODE_KEY, this.nodeMapper);
		try {
			sequencer.run(graph, order, removed);
		} finally {
			graph.removeDataProvider(SharedKeys.ORIGINAL_NODE_KEY);
			if (previousProvider != null) {
				graph.setDataProvider(SharedKeys.ORIGINAL_NODE_KEY, previousProvider);
			}
		}
		final EdgeCursor removedCursor;
		// Edges the sequencer collected in removed are deleted from the graph.
		for (removedCursor = removed.cursor(); removedCursor.ok(); removedCursor.next()) {
			graph.removeEdge(removedCursor.edge());
		}
		final NodeCursor dummyCursor;
		// The group dummies and then the row separators are deleted before levels are counted, so
		// the count sees only the nodes that were there at the start.
		for (dummyCursor = dummyNodes.cursor(); dummyCursor.ok(); dummyCursor.next()) {
			graph.removeNode(dummyCursor.node());
		}
		if (rowNodes != null) {
			for (int k = 0; k < rowNodes.length; ++k) {
				graph.removeNode(rowNodes[k]);
			}
		}
		final NodeMap levels = graph.createNodeMap();
		new LayerCounter();
		// count fills levels with each node's new layer index and returns the number of layers.
		final int newLayerCount = LayerCounter.count(graph, order, levels);
		// Every old layer is dropped from the front; then newLayerCount fresh layers are inserted
		// at position 0, each with type 0.
		for (int oldLayerCount = layers.size(), m = 0; m < oldLayerCount; ++m) {
			layers.remove(0);
		}
		for (int l = 0; l < newLayerCount; ++l) {
			layers.insert((byte) 0, 0);
		}
		// Each node captured at the start moves into the layer whose index levels recorded for it.
		for (int j2 = 0; j2 < layerNodes.length; ++j2) {
			final NodeCursor layerNodeCursor;
			for (layerNodeCursor = layerNodes[j2].cursor(); layerNodeCursor.ok(); layerNodeCursor.next()) {
				final Node2 node = layerNodeCursor.node();
				final Node3 layer = layers.getNode(levels.rank(node));
				layer.addNode(node);
			}
		}
		// The constraint set is applied only after the layers have been rebuilt.
		constraintSet.apply();
		graph.disposeNodeMap(order);
		graph.disposeNodeMap(levels);
		graph.disposeNodeMap(positionMap);
		// Restores the node order recorded in indexOf; the loop below restores each node's out-
		// and in-edge order from outIndex and inIndex.
		graph.sortNodes(new ColumnComparator(this, indexOf));
		final NodeCursor sortCursor;
		for (sortCursor = graph.nodes.cursor(); sortCursor.ok(); sortCursor.next()) {
			final Node2 n2 = sortCursor.node();
			n2.sortOutEdges(new ValueComparator(this, outIndex));
			n2.sortInEdges(new ItemValueComparator(this, inIndex));
		}
		graph.disposeNodeMap(indexOf);
		graph.disposeEdgeMap(outIndex);
		graph.disposeEdgeMap(inIndex);
		graph.disposeNodeMap(bottomDummy);
		graph.disposeNodeMap(topDummy);
	}

	/**
	 * Same steps as the group-edge pass inside compact; topDummy, bottomDummy and positionMap must
	 * already be filled by compactGroup, and nodeMapper must be set.
	 */
	private void addGroupEdgeConstraints(final LayoutGraph graph, final NodeMap topDummy, final NodeMap bottomDummy, final EdgeVertexMapper mapper, final ConstraintSet constraints, final NodeMap positionMap) {
		final AdjacencyIndex index = new AdjacencyIndex(graph);
		final PropertyStore edgeDone = graph.createEdgeMap();
		final NodeCursor nc;
		for (nc = graph.nodes.cursor(); nc.ok(); nc.next()) {
			final Node2 group = nc.node();
			if (!index.isGroup(group)) {
				continue;
			}
			final Node2 top = (Node2) topDummy.get(group);
			final Node2 bottom = (Node2) bottomDummy.get(group);
			if (top == null || bottom == null) {
				continue;
			}
			final int y1 = positionMap.rank(top);
			final int y2 = positionMap.rank(bottom);
			final EdgeCursor ec;
			for (ec = new EdgeList(group.edges()).cursor(); ec.ok(); ec.next()) {
				final Edge edge;
				if (!edgeDone.isMarked(edge = ec.edge())) {
					final Node2 opposite = edge.opposite(group);
					final Node2 right = opposite;
					final Node2 left = group;
					final AdjacencyIndex commonIndex = index;
					Node2 common;
					// first entry of the right node's list that also occurs for the left node
					findCommon: {
						if (left == right) {
							common = commonIndex.parentOf(left);
						} else if (left == null || right == null) {
							common = null;
						} else {
							// Counts the group and each entry of its list by node index; the scan
							// over the opposite node's list returns the first marked entry.
							final int[] marker = new int[left.graph.nodes.size];
							final LinkedNodeList adj1 = commonIndex.adjacencyOf(left);
							final LinkedNodeList adj2 = commonIndex.adjacencyOf(right);
							++marker[left.index()];
							ListCursor lc = adj1.cursor();
							while (lc.hasCurrent()) {
								final Object current = lc.current();
								Node2 entry = null;
								if (current instanceof Node2) {
									entry = (Node2) current;
								}
								if (entry != null) {
									++marker[entry.index()];
								}
								lc.advance();
							}
							lc = adj2.cursor();
							while (lc.hasCurrent()) {
								final Object current = lc.current();
								Node2 entry = null;
								if (current instanceof Node2) {
									entry = (Node2) current;
								}
								if (entry != null && marker[entry.index()] > 0) {
									common = entry;
									break findCommon;
								}
								lc.advance();
							}
							common = null;
						}
					}
					final Node2 chainNode = common;
					// Edges whose shared entry is the group or the opposite node, or whose two
					// parents are both kept, are marked done without a constraint.
					if (common == group || chainNode == opposite || (this.isOnKeptLayer(index.parentOf(group), graph, index) && this.isOnKeptLayer(index.parentOf(opposite), graph, index))) {
						edgeDone.putBool(edge, true);
					} else {
						Node2 oppTop = opposite;
						Node2 oppBottom = opposite;
						int y3;
						int y4;
						if (index.isGroup(opposite)) {
							final Node2 topDummyNode;
							if ((topDummyNode = (Node2) topDummy.get(opposite)) != null) {
								oppTop = topDummyNode;
								y3 = positionMap.rank(oppTop);
							} else {
								y3 = mapper.getVertexInfo(opposite).getDegree();
							}
							final Node2 bottomDummyNode;
							if ((bottomDummyNode = (Node2) bottomDummy.get(opposite)) != null) {
								oppBottom = bottomDummyNode;
								y4 = positionMap.rank(oppBottom);
							} else {
								y4 = mapper.getVertexInfo(opposite).getDegree();
							}
						} else {
							y3 = mapper.getVertexInfo(oppTop).getDegree();
							y4 = mapper.getVertexInfo(oppBottom).getDegree();
						}
						// Disjoint spans order the bottom of the earlier span before the top of
						// the later one by at least 1; overlapping spans keep both their top pair
						// and bottom pair in the present order with distance 0.
						if (y2 < y3) {
							constraints.addAtLeast(this.nodeMapper.getValue(bottom), this.nodeMapper.getValue(oppTop), 1);
						} else if (y4 < y1) {
							constraints.addAtLeast(this.nodeMapper.getValue(oppBottom), this.nodeMapper.getValue(top), 1);
						} else {
							if (y1 < y3) {
								constraints.addAtLeast(this.nodeMapper.getValue(top), this.nodeMapper.getValue(oppTop), 0);
							} else if (y1 > y3) {
								constraints.addAtMost(this.nodeMapper.getValue(top), this.nodeMapper.getValue(oppTop), 0);
							}
							if (y2 < y4) {
								constraints.addAtLeast(this.nodeMapper.getValue(bottom), this.nodeMapper.getValue(oppBottom), 0);
							} else if (y2 > y4) {
								constraints.addAtMost(this.nodeMapper.getValue(bottom), this.nodeMapper.getValue(oppBottom), 0);
							}
						}
						edgeDone.putBool(edge, true);
					}
				}
			}
		}
		graph.disposeEdgeMap(edgeDone);
		index.dispose();
	}

	/**
	 * Kept groups are fixed in place through their real extreme nodes; other groups are recursed
	 * into and bracketed by new dummy nodes. Each call builds its own AdjacencyIndex and disposes
	 * it after its subtree is done.
	 */
	private void compactGroup(final LayoutGraph graph, final ConstraintSet constraints, final EdgeVertexMapper mapper, final Node2 group, final NodeMap topDummy, final NodeMap bottomDummy, final NodeList dummyNodes, final NodeMap positionMap) {
		final AdjacencyIndex index;
		if (this.isOnKeptLayer(group, graph, index = new AdjacencyIndex(graph))) {
			final NodeMap keptPositionMap = positionMap;
			final NodeMap keptBottomDummy = bottomDummy;
			final NodeMap keptTopDummy = topDummy;
			final Node2 keptGroup = group;
			final EdgeVertexMapper keptMapper = mapper;
			final AdjacencyIndex keptIndex = index;
			final ConstraintSet keptConstraints = constraints;
			final LayoutGraph keptGraph;
			final LayerCompactor self;
			(self = this).computeBounds(keptGraph = graph, keptGroup, keptIndex, keptMapper, keptTopDummy, keptBottomDummy, keptPositionMap);
			final NodeList children = keptIndex.nodesOf(keptGroup);
			final HashMap map = new HashMap();
			final NodeCursor nc;
			for (nc = children.cursor(); nc.ok(); nc.next()) {
				final Node2 child = nc.node();
				if (!keptIndex.isGroup(child)) {
					// Plain children are bucketed by current layer; the first child of each layer
					// becomes the bucket's representative and the others are tied equal to it.
					final Integer key = new Integer(keptMapper.getVertexInfo(child).getDegree());
					Node2 first;
					if ((first = (Node2) map.get(key)) != null) {
						keptConstraints.addEqual(self.nodeMapper.getValue(first), self.nodeMapper.getValue(child));
					} else {
						map.put(key, child);
					}
				}
			}
			if (map.size() > 0) {
				final Collection collection = map.values();
				final Node2[] sorted;
				// Representatives are sorted with GroupRankComparator and chained at least 1
				// apart. Example: representatives on layers 1, 3 and 4 in a graph of 20 edges give
				// two constraints, each with weight min(20000, 2147483646) = 20000.
				Comparisons.sort(sorted = (Node2[]) collection.toArray(new Node2[collection.size()]), new GroupRankComparator(self, keptMapper));
				if (sorted.length > 1) {
					for (int i = 1; i < sorted.length; ++i) {
						final Node2 n = sorted[i];
						keptConstraints.addAtLeastWeighted(self.nodeMapper.getValue(sorted[i - 1]), self.nodeMapper.getValue(n), 1, Math.min(1000 * keptGraph.edges.size, 2147483646));
					}
				}
			}
		} else {
			// A group that is not kept is opened up, and its child groups are handled recursively.
			this.compactChildren(index, group, graph, constraints, mapper, topDummy, bottomDummy, dummyNodes, positionMap);
		}
		index.dispose();
	}

	/**
	 * Child groups are handled first, so their bounds and positionMap ranks exist before this
	 * group reads them.
	 */
	private void compactChildren(final AdjacencyIndex index, final Node2 group, final LayoutGraph graph, final ConstraintSet constraints, final EdgeVertexMapper mapper, final NodeMap topDummy, final NodeMap bottomDummy, final NodeList dummyNodes, final NodeMap positionMap) {
		NodeCursor nodeCursor;
		for (nodeCursor = index.childNodes(group).cursor(); nodeCursor.ok(); nodeCursor.next()) {
			final Node2 child = nodeCursor.node();
			if (index.isGroup(child)) {
				this.compactGroup(graph, constraints, mapper, child, topDummy, bottomDummy, dummyNodes, positionMap);
			}
		}
		// The top of the hierarchy (group null) gets only the recursion, no dummies.
		if (group != null) {
			final Node2 top = graph.createNode();
			graph.setCenter(top, 0.0, 0.0);
			final Node2 bottom = graph.createNode();
			graph.setCenter(bottom, 0.0, 0.0);
			topDummy.put(group, top);
			bottomDummy.put(group, bottom);
			// Listed in dummyNodes so compact deletes them after sequencing.
			dummyNodes.add(top);
			dummyNodes.add(bottom);
			// For a group with no children, min stays at Integer.MAX_VALUE and max at 0, and those
			// values are stored as the bounds' ranks.
			int min = Integer.MAX_VALUE;
			int max = 0;
			for (nodeCursor = index.childNodes(group).cursor(); nodeCursor.ok(); nodeCursor.next()) {
				final Node2 child = nodeCursor.node();
				if (!index.isGroup(child)) {
					// The top dummy must be at least 0 before each plain child and the bottom
					// dummy at most 0 from it, so the pair brackets the group's contents.
					constraints.addAtLeast(this.nodeMapper.getValue(top), this.nodeMapper.getValue(child), 0);
					constraints.addAtMost(this.nodeMapper.getValue(bottom), this.nodeMapper.getValue(child), 0);
					min = Math.min(min, mapper.getVertexInfo(child).getDegree());
					max = Math.max(max, mapper.getVertexInfo(child).getDegree());
				} else {
					// A child group is bracketed through its own bounds: dummies made deeper in
					// the recursion, or real nodes if that child is kept.
					final Node2 topChild = (Node2) topDummy.get(child);
					constraints.addAtLeast(this.nodeMapper.getValue(top), this.nodeMapper.getValue(topChild), 0);
					final Node2 bottomChild = (Node2) bottomDummy.get(child);
					constraints.addAtMost(this.nodeMapper.getValue(bottom), this.nodeMapper.getValue(bottomChild), 0);
					min = Math.min(min, positionMap.rank(topChild));
					max = Math.max(max, positionMap.rank(bottomChild));
				}
			}
			// Ties top to bottom with distance 0 and weight 1000 times the edge count, e.g. 30000
			// for 30 edges.
			constraints.addAtLeastWeighted(this.nodeMapper.getValue(top), this.nodeMapper.getValue(bottom), 0, graph.edges.size * 1000);
			// These ranks are the span that parent groups and the group-edge pass read for this
			// group.
			positionMap.putInt(top, min);
			positionMap.putInt(bottom, max);
		}
	}

	/**
	 * Same steps as the kept branch of compactGroup, but using an AdjacencyIndex supplied by the
	 * caller.
	 */
	private void constrainKeptGroup(final LayoutGraph graph, final ConstraintSet constraints, final AdjacencyIndex index, final EdgeVertexMapper mapper, final Node2 group, final NodeMap topDummy, final NodeMap bottomDummy, final NodeMap positionMap) {
		this.computeBounds(graph, group, index, mapper, topDummy, bottomDummy, positionMap);
		final NodeList children = index.nodesOf(group);
		final HashMap map = new HashMap();
		final NodeCursor nc;
		for (nc = children.cursor(); nc.ok(); nc.next()) {
			final Node2 child = nc.node();
			if (!index.isGroup(child)) {
				final Integer key = new Integer(mapper.getVertexInfo(child).getDegree());
				final Node2 first;
				if ((first = (Node2) map.get(key)) != null) {
					constraints.addEqual(this.nodeMapper.getValue(first), this.nodeMapper.getValue(child));
				} else {
					map.put(key, child);
				}
			}
		}
		if (map.size() > 0) {
			final Collection collection = map.values();
			final Node2[] sorted;
			Comparisons.sort(sorted = (Node2[]) collection.toArray(new Node2[collection.size()]), new GroupRankComparator(this, mapper));
			// Example: representatives on layers 0 and 2 yield one at-least-1 constraint from the
			// first to the second.
			if (sorted.length > 1) {
				for (int i = 1; i < sorted.length; ++i) {
					final Node2 n = sorted[i];
					constraints.addAtLeastWeighted(this.nodeMapper.getValue(sorted[i - 1]), this.nodeMapper.getValue(n), 1, Math.min(1000 * graph.edges.size, 2147483646));
				}
			}
		}
	}

	/**
	 * Recurses through nested groups and picks the child with the smallest layer as top and the
	 * one with the largest as bottom; nested groups contribute the bounds they were given.
	 */
	private void computeBounds(final LayoutGraph graph, final Node2 group, final AdjacencyIndex index, final EdgeVertexMapper mapper, final NodeMap topDummy, final NodeMap bottomDummy, final NodeMap positionMap) {
		Node2 top = null;
		Node2 bottom = null;
		int min = Integer.MAX_VALUE;
		// max starts at -1 and min at Integer.MAX_VALUE, so the first child always sets both.
		int max = -1;
		final NodeCursor nc;
		for (nc = index.childNodes(group).cursor(); nc.ok(); nc.next()) {
			final Node2 child = nc.node();
			int childMin;
			int childMax;
			Node2 temptop;
			Node2 tempbottom;
			if (index.isGroup(child)) {
				this.computeBounds(graph, child, index, mapper, topDummy, bottomDummy, positionMap);
				temptop = (Node2) topDummy.get(child);
				tempbottom = (Node2) bottomDummy.get(child);
				childMin = positionMap.rank(temptop);
				childMax = positionMap.rank(tempbottom);
			} else {
				temptop = (tempbottom = child);
				childMin = (childMax = mapper.getVertexInfo(child).getDegree());
			}
			// Strict comparisons mean that, on ties, the first child met keeps the bound. Example:
			// plain children on layers 2 and 5 plus a subgroup spanning 1 to 3 give the subgroup's
			// top with rank 1 and the layer-5 child with rank 5.
			if (childMax > max) {
				max = childMax;
				bottom = tempbottom;
			}
			if (childMin < min) {
				min = childMin;
				top = temptop;
			}
		}
		// At the top of the hierarchy only the recursive calls take effect.
		if (group != null) {
			topDummy.put(group, top);
			bottomDummy.put(group, bottom);
			positionMap.putInt(top, min);
			positionMap.putInt(bottom, max);
		}
	}

	/**
	 * A group is measured through the first non-group node among its nodes; if it has none, the
	 * group node itself is looked up.
	 */
	private static int layerOf(Node2 node, final AdjacencyIndex index, final EdgeVertexMapper mapper) {
		if (index.isGroup(node)) {
			final NodeList children = index.nodesOf(node);
			final NodeCursor nc;
			for (nc = children.cursor(); nc.ok(); nc.next()) {
				final Node2 child;
				if (!index.isGroup(child = nc.node())) {
					node = child;
					break;
				}
			}
		}
		final NodeView info;
		if ((info = mapper.getVertexInfo(node)) != null) {
			return info.getDegree();
		}
		// -1 when the mapper has no vertex info for the node.
		return -1;
	}

	/**
	 * Creates rowCount - 1 separators chained in sequence and places each partitioned node, or a
	 * group's bounds, between the separators around its row; returns null without AlignmentInfo.
	 */
	private static Node2[] insertDummyNodes(final LayoutGraph graph, final NodeMap topDummy, final NodeMap bottomDummy, final ConstraintSet constraintSet) {
		final AlignmentInfo align;
		if ((align = AlignmentInfo.get(graph)) == null) {
			return null;
		}
		final AdjacencyIndex index = new AdjacencyIndex(graph);
		final Node2[] nodes = graph.getNodeArray();
		final int rowCount = align.rows.size();
		// one separator node between each pair of consecutive rows
		final Node2[] dnodes = new Node2[rowCount - 1];
		for (int i = 0; i < dnodes.length; ++i) {
			dnodes[i] = graph.createNode();
			if (i > 0) {
				constraintSet.addSequence(dnodes[i - 1], dnodes[i]);
			}
		}
		final PropertyReader rowProvider;
		if ((rowProvider = graph.getDataProvider(AlignmentInfo.ROW_KEY)) != null) {
			for (int j = 0; j < nodes.length; ++j) {
				final Node2 node = nodes[j];
				final PartitionData data;
				if ((data = (PartitionData) rowProvider.getValue(node)) == null) {
					continue;
				}
				final PartitionRow row;
				if ((row = data.getRow()) == null) {
					continue;
				}
				if (index.isGroup(node)) {
					if (row.index > 0) {
						constraintSet.addAtMost(topDummy.get(node), dnodes[row.index - 1], 1);
					}
					if (row.index < rowCount - 1) {
						constraintSet.addAtLeast(bottomDummy.get(node), dnodes[row.index], 1);
					}
				} else {
					if (row.index > 0) {
						constraintSet.addAtMost(node, dnodes[row.index - 1], 1);
					}
					if (row.index < rowCount - 1) {
						constraintSet.addAtLeast(node, dnodes[row.index], 1);
					}
				}
			}
		}
		index.dispose();
		return dnodes;
	}

	/**
	 * Turns per-node LayerConstraint entries into ConstraintSet entries, with groups represented
	 * by their top and bottom bounds; does nothing unless both the constraint provider and its
	 * value for the graph exist.
	 */
	private static void applyConstraints(final LayoutGraph graph, final NodeMap topDummy, final NodeMap bottomDummy, final ConstraintSet constraints, final EdgeVertexMapper mapper, final int nlayers) {
		final PropertyReader constraintProvider;
		if ((constraintProvider = graph.getDataProvider(ConstraintFactory.CONSTRAINT_KEY)) == null) {
			return;
		}
		final PropertyReader constraintData;
		if ((constraintData = (PropertyReader) constraintProvider.getValue(graph)) == null) {
			return;
		}
		final PropertyReader originalNodes = graph.getDataProvider(SharedKeys.ORIGINAL_NODE_KEY);
		final HashMap hashMap = new HashMap();
		if (originalNodes != null) {
			final NodeCursor keyCursor;
			for (keyCursor = graph.nodes.cursor(); keyCursor.ok(); keyCursor.next()) {
				final Node2 node = keyCursor.node();
				hashMap.put(originalNodes.getValue(node) != null ? originalNodes.getValue(node) : node, node);
			}
		} else {
			final NodeCursor keyCursor;
			for (keyCursor = graph.nodes.cursor(); keyCursor.ok(); keyCursor.next()) {
				final Node2 node = keyCursor.node();
				hashMap.put(node, node);
			}
		}
		final AdjacencyIndex index = new AdjacencyIndex(graph);
		final NodeCursor nc;
		for (nc = graph.nodes.cursor(); nc.ok(); nc.next()) {
			final Node2 node = nc.node();
			final LinkedNodeList nodeList;
			// Constraint lists are keyed by the original node when one is given, matching the keys
			// stored in hashMap.
			if ((nodeList = (LinkedNodeList) constraintData.getValue(originalNodes != null && originalNodes.getValue(node) != null ? originalNodes.getValue(node) : node)) == null) {
				continue;
			}
			final int layer = layerOf(node, index, mapper);
			final ListCursor lc = nodeList.cursor();
			while (lc.hasCurrent()) {
				final Object object;
				if ((object = lc.current()) instanceof LayerConstraint) {
					final LayerConstraint constraint = (LayerConstraint) object;
					final Node2 other = (Node2) hashMap.get(constraint.targetKey);
					final byte type = constraint.type;
					if (type == 0) {
						if (layer == layerOf(other, index, mapper)) {
							if (index.isGroup(node) && index.isGroup(other)) {
								final Node2 nodeTop = (Node2) topDummy.get(node);
								final Node2 otherTop = (Node2) topDummy.get(other);
								if (nodeTop != null && otherTop != null) {
									constraints.addEqual(otherTop, nodeTop);
								}
							} else if (index.isGroup(node)) {
								final Node2 nodeTop;
								if ((nodeTop = (Node2) topDummy.get(node)) != null) {
									constraints.addEqual(other, nodeTop);
								}
							} else if (index.isGroup(other)) {
								final Node2 otherTop;
								if ((otherTop = (Node2) topDummy.get(other)) != null) {
									constraints.addEqual(otherTop, node);
								}
							} else {
								constraints.addEqual(other, node);
							}
						}
					} else if (type == -1) {
						final int otherLayer;
						if ((otherLayer = layerOf(other, index, mapper)) >= layer) {
							// Example: node on layer 1, other on layer 3, distance 5 gives dist =
							// min(5, 2) = 2.
							final int dist = Math.min(constraint.distance, otherLayer - layer);
							if (index.isGroup(node) && index.isGroup(other)) {
								final Node2 nodeBottom = (Node2) bottomDummy.get(node);
								final Node2 otherTop = (Node2) topDummy.get(other);
								if (nodeBottom != null && otherTop != null) {
									constraints.addAtMostWeighted(otherTop, nodeBottom, dist, constraint.weight);
								}
							} else if (index.isGroup(node)) {
								final Node2 nodeBottom;
								if ((nodeBottom = (Node2) bottomDummy.get(node)) != null) {
									constraints.addAtMostWeighted(other, nodeBottom, dist, constraint.weight);
								}
							} else if (index.isGroup(other)) {
								final Node2 otherTop;
								if ((otherTop = (Node2) topDummy.get(other)) != null) {
									constraints.addAtMostWeighted(otherTop, node, dist, constraint.weight);
								}
							} else {
								constraints.addAtMostWeighted(other, node, dist, constraint.weight);
							}
						}
					} else if (type == 1) {
						final int otherLayer;
						if ((otherLayer = layerOf(other, index, mapper)) <= layer) {
							final int dist = Math.min(constraint.distance, layer - otherLayer);
							if (index.isGroup(node) && index.isGroup(other)) {
								final Node2 nodeTop = (Node2) topDummy.get(node);
								final Node2 otherBottom = (Node2) bottomDummy.get(other);
								if (nodeTop != null && otherBottom != null) {
									constraints.addAtLeastWeighted(otherBottom, nodeTop, dist, constraint.weight);
								}
							} else if (index.isGroup(node)) {
								final Node2 nodeTop;
								if ((nodeTop = (Node2) topDummy.get(node)) != null) {
									constraints.addAtLeastWeighted(other, nodeTop, dist, constraint.weight);
								}
							} else if (index.isGroup(other)) {
								final Node2 otherBottom;
								if ((otherBottom = (Node2) bottomDummy.get(other)) != null) {
									constraints.addAtLeastWeighted(otherBottom, node, dist, constraint.weight);
								}
							} else {
								constraints.addAtLeastWeighted(other, node, dist, constraint.weight);
							}
						}
					} else if (type == 2) {
						// Pins apply only to top-level nodes on the first layer; type -2 below
						// does the same for the last of nlayers layers.
						if (layer == 0 && index.parentOf(node) == null) {
							if (index.isGroup(node)) {
								constraints.addPin((Node2) topDummy.get(node));
							} else {
								constraints.addPin(node);
							}
						}
					} else if (type == -2 && layer == nlayers - 1 && index.parentOf(node) == null) {
						if (index.isGroup(node)) {
							constraints.addPinLast((Node2) topDummy.get(node));
						} else {
							constraints.addPinLast(node);
						}
					}
				}
				lc.advance();
			}
		}
		index.dispose();
	}

	/**
	 * Adds one layering constraint per edge between plain nodes, weighting forward edges inside a
	 * non-kept parent by 100 times the edge count; nodeMapper must already be set.
	 */
	private void addSequenceEdges(final LayoutGraph layoutGraph, final ConstraintSet constraints, final EdgeVertexMapper mapper) {
		final AdjacencyIndex index = new AdjacencyIndex(layoutGraph);
		final EdgeCursor ec;
		for (ec = layoutGraph.edges.cursor(); ec.ok(); ec.next()) {
			final Edge edge;
			final Node2 source = (edge = ec.edge()).source;
			final Node2 target = edge.target;
			final NodeView info1 = mapper.getVertexInfo(source);
			final NodeView info2 = mapper.getVertexInfo(target);
			if (info1 == null || info2 == null || index.isGroup(source) || index.isGroup(target)) {
				continue;
			}
			final int layer1 = info1.getDegree();
			final int layer2 = info2.getDegree();
			final Node2 parent1 = index.parentOf(source);
			final Node2 parent2 = index.parentOf(target);
			final Object sourceKey = this.nodeMapper.getValue(source);
			final Object targetKey = this.nodeMapper.getValue(target);
			if (parent1 == parent2 && !this.isOnKeptLayer(parent1, layoutGraph, index)) {
				if (layer1 < layer2) {
					constraints.addAtLeastWeighted(sourceKey, targetKey, 1, 100 * layoutGraph.edges.size);
				} else if (layer2 < layer1) {
					constraints.addAtLeast(targetKey, sourceKey, 1);
				} else {
					constraints.addEqual(sourceKey, targetKey);
				}
			} else {
				// Equal parents here mean the shared parent is kept; edges whose parents are both
				// kept are skipped as well.
				if (parent1 == parent2 || (this.isOnKeptLayer(parent1, layoutGraph, index) && this.isOnKeptLayer(parent2, layoutGraph, index))) {
					continue;
				}
				if (layer1 < layer2) {
					constraints.addAtLeast(sourceKey, targetKey, 1);
				} else if (layer2 < layer1) {
					constraints.addAtLeast(targetKey, sourceKey, 1);
				} else {
					constraints.addEqual(sourceKey, targetKey);
				}
			}
		}
		index.dispose();
	}

	/**
	 * True when the node or any ancestor has the kept flag; the walk ends at a null parent, where
	 * the graph-level flag decides, so a graph flagged as kept makes every node kept.
	 */
	private boolean isOnKeptLayer(Node2 node, final Graph graph, final AdjacencyIndex index) {
		if (this.keepLayers != null) {
			if (node == null) {
				// A null node stands for the top of the hierarchy, which reads the flag from the
				// graph itself.
				return this.keepLayers.getBoolean(graph);
			}
			// Checks the node's own flag, then moves up through parentOf.
			if (this.keepLayers.getBoolean(node) || this.isOnKeptLayer(index.parentOf(node), graph, index)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Delegates to the private no-argument constructor.
	 */
	LayerCompactor(final byte b) {
		this();
	}
}
