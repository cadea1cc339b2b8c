/*
 * Distributes the connection points of edges along the four sides of each node, layer by layer.
 * layoutNodes first splits every listed edge through a temporary node, so both ends can be treated
 * as ordinary in- or out-edges. It records each node's layer and position and builds comparators
 * over those arrays. It then sorts each node's out-edges and in-edges, reorders them with
 * sortBlock and placeRun, assigns them to side chains and spaces the chains with a
 * weight-controlled margin. Finally it rebuilds each original edge from its two pieces and removes
 * the temporary nodes, which must come after all placement.
 */
package fentaro;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class NodeSpacingPass implements SequenceLayouter {
    SameLayerEdgeRouter layout;
    /**
     * Supplies per-node sequences; when hasSequence is true for a node, that sequence's chains
     * share each side's spacing and take part in its offsets.
     */
    NodeSequencer constraints;
    /**
     * Bend strength for a side when the node has no label settings; by the margin formula, margin
     * equals weight times spacing, so 0.5 puts the outer ends half a spacing from the corners.
     */
    private double defaultWeight = 0.5d;

    private void setLayout(SameLayerEdgeRouter value) {
                    this.layout = value;
                }

    private void setConstraints(NodeSequencer value) {
                    this.constraints = value;
                }

    @Override
    public final void layoutNodes(LayoutGraph graph, LayerList layers, EdgeVertexMapper mapper, LayeringGraph layering) {
                    // The arrays below get count / 2 extra slots, one for each temporary node,
                    // since a temporary node is made only for an edge seen from its source.
                    int count = 0;
                    List released = new ArrayList<>(64);
                    NodeIterator iterator = graph.nodes.cursor();
                    while (iterator.hasNext()) {
                        count += mapper.getVertexInfo(iterator.current()).getEdgeCount();
                        iterator.advance();
                    }
                    // Indexed by node index, temporary nodes included; edges[] below relies on
                    // temporary node indices following on contiguously from baseCount.
                    int[] layerIndices = new int[graph.nodes.count + (count / 2)];
                    int[] layerPositions = new int[graph.nodes.count + (count / 2)];
                    int baseCount = graph.nodes.count;
                    Edge[] edges = new Edge[count / 2];
                    // Sizes the sortedEdges buffer, so it must reach the largest in- or out-degree
                    // of any node after splitting.
                    int maxDegree = 2;
                    // Split each listed edge with a temporary node; these nodes are removed again at the end.
                    for (int index = 0; index < layers.size(); index++) {
                        Node3 layerNode = layers.getNode(index);
                        int position = 0;
                        ListNode2 head = layerNode.getBorder().head;
                        while (head != null) {
                            Node2 current = (Node2) head.value;
                            // Real nodes get their layer index and their position within the
                            // layer's border list.
                            layerIndices[current.index()] = index;
                            layerPositions[current.index()] = position;
                            NodeView vertexInfo = mapper.getVertexInfo(current);
                            if (vertexInfo.getEdgeCount() > 0) {
                                ListNode2 edgeNode = vertexInfo.getFirstEdge();
                                while (edgeNode != null) {
                                    Edge edge = (Edge) edgeNode.value;
                                    // Handling an edge only from its source end makes exactly one
                                    // temporary node per edge.
                                    if (edge.source == current) {
                                        Node2 splitNode = graph.createNode();
                                        TileContext edgeInfo = mapper.getEdgeInfo(edge);
                                        // Recorded so the restore and removal loops can reach
                                        // every temporary node.
                                        released.add(splitNode);
                                        int max;
                                        // For a ready edge, the temporary node is the first
                                        // argument of both calls and restoring later reads its
                                        // out-edges. Otherwise it is the second argument and
                                        // restoring reads its in-edges.
                                        if (edgeInfo.isReady()) {
                                            layering.reroutePair(splitNode, current, edge, false, true);
                                            layering.reroute(splitNode, edge.target, edge, false, true);
                                            max = Math.max(maxDegree, edge.target.outDegree);
                                        } else {
                                            layering.reroute(current, splitNode, edge, true, false);
                                            layering.reroutePair(edge.target, splitNode, edge, true, false);
                                            max = Math.max(maxDegree, Math.max(edge.target.inDegree, edge.target.outDegree));
                                        }
                                        maxDegree = Math.max(2, max);
                                        // Position -1 and layer -(index + 1) mark a temporary
                                        // node: layer 0 becomes -1 and layer 2 becomes -3, so the
                                        // value never equals a real layer index, 0 included.
                                        layerPositions[splitNode.index()] = -1;
                                        layerIndices[splitNode.index()] = -(index + 1);
                                        // Keeps the original edge for the restore loop, keyed by
                                        // the offset from baseCount.
                                        edges[splitNode.index() - baseCount] = edge;
                                    }
                                    edgeNode = edgeNode.next;
                                }
                            }
                            maxDegree = Math.max(maxDegree, Math.max(current.outDegree, current.inDegree));
                            head = head.next;
                            position++;
                        }
                    }
                    // Per-edge arrays, sized after splitting so the pieces have slots; sides get
                    // -1, 0 or 1 when assigned, and ranks start at 1, so 0 marks an unranked edge
                    // for sortBlock.
                    byte[] inSides = new byte[graph.edges.count];
                    byte[] outSides = new byte[graph.edges.count];
                    int[] inRanks = new int[graph.edges.count];
                    int[] outRanks = new int[graph.edges.count];
                    // Receives the same side and rank arrays that the loop below fills in.
                    OrderingFactory orderingFactory = OrderingFactory.fromGraph(graph, layers, mapper, layerIndices, layerPositions, inSides, inRanks, outSides, outRanks);
                    // In the loop below, the true variants of this factory serve in-edges and the
                    // false ones out-edges; for the fromArrays factory it is the other way round.
                    Comparator orderBySecondary = orderingFactory.makeOrderBySecondary(true);
                    Comparator outOrderBySecondary = orderingFactory.makeOrderBySecondary(false);
                    Comparator orderByPrimary = orderingFactory.makeOrderByPrimary(true);
                    Comparator outOrderByPrimary = orderingFactory.makeOrderByPrimary(false);
                    OrderingFactory fromArrays = OrderingFactory.fromArrays(layerIndices, layerPositions, inSides, inRanks, outSides, outRanks, (byte) 3, (byte) 3);
                    Comparator outBlockOrder = fromArrays.makeOrderByPrimary(true);
                    Comparator inBlockOrder = fromArrays.makeOrderByPrimary(false);
                    Edge[] sortedEdges = new Edge[maxDegree];
                    // activeNodes holds the current node's sorted edges; spareNodes keeps surplus
                    // list nodes between nodes so they are reused instead of allocated again.
                    LinkedNodeList activeNodes = new LinkedNodeList();
                    LinkedNodeList spareNodes = new LinkedNodeList();
                    for (int layerIndex = 0; layerIndex < layers.size(); layerIndex++) {
                        Node3 layerNode = layers.getNode(layerIndex);
                        ListNode2 head = layerNode.getBorder().head;
                        while (head != null) {
                            Node2 current = (Node2) head.value;
                            NodeView2 nodeView = null;
                            // A node with a sequence adds that sequence's chains to each side's
                            // end count and to the offset chaining below.
                            if (this.constraints.hasSequence(current)) {
                                nodeView = this.constraints.sequenceFor(graph, current);
                            }
                            byte type = mapper.getVertexInfo(current).getType();
                            // Only vertex types 0, 12 and 13 get their edge ends spaced; other
                            // nodes pass through unchanged.
                            if (type == 0 || type == 12 || type == 13) {
                                NodeSides nodeSides = new NodeSides(graph.boxOf(current));
                                // Out-edges go to the target chain of side 0, the source chain of
                                // side 1 or the bend chain of side 3, chosen below by each edge's
                                // alternate profile.
                                SpacingChain chainB = nodeSides.getTargetAt(0);
                                SpacingChain chainA = nodeSides.getSourceAt(1);
                                SpacingChain chainC = nodeSides.getBendAt(3);
                                int outCount = 0;
                                Edge outEdge = current.firstOut;
                                while (outEdge != null) {
                                    sortedEdges[outCount] = outEdge;
                                    outEdge = outEdge.nextOut;
                                    outCount++;
                                }
                                if (outCount > 0) {
                                    // Sorted by the secondary order first, then by the primary
                                    // order.
                                    Comparisons.sortRange(sortedEdges, 0, outCount, outOrderBySecondary);
                                    Comparisons.sortRange(sortedEdges, 0, outCount, outOrderByPrimary);
                                    // Reuse list nodes: fill the active list with the sorted edges, park the rest.
                                    ListNode2 slot = activeNodes.head;
                                    int i = 0;
                                    while (i < outCount) {
                                        if (slot == null) {
                                            if (spareNodes.isEmpty()) {
                                                slot = activeNodes.addLast(null);
                                            } else {
                                                slot = spareNodes.head;
                                                spareNodes.unlinkNode(slot);
                                                activeNodes.linkNode(slot);
                                            }
                                        }
                                        slot.value = sortedEdges[i];
                                        slot = slot.next;
                                        i++;
                                    }
                                    // List nodes left over from a node with more edges move to
                                    // spareNodes, so activeNodes holds exactly outCount entries.
                                    while (slot != null) {
                                        ListNode2 unused = slot;
                                        slot = slot.next;
                                        activeNodes.unlinkNode(unused);
                                        spareNodes.linkNode(unused);
                                    }
                                    // sortBlock moves unranked edges among the ranked ones of
                                    // their side; placeRun then places leading edges whose side is
                                    // -2 and relabels them.
                                    sortBlock(activeNodes, outBlockOrder, outSides, outRanks);
                                    placeRun(layering, activeNodes, outBlockOrder, outSides, false);
                                    ListNode2 node = activeNodes.head;
                                    int rank = 0;
                                    while (node != null) {
                                        Edge edge = (Edge) node.value;
                                        Constraint altProfile = mapper.getEdgeInfo(edge).getAltProfile();
                                        // A null, empty or blocked alternate profile puts the edge
                                        // on side 0. A fixed profile keeps the side value but
                                        // leaves the edge out of the chains, so applyPositions
                                        // here does not move it. A profile matching none of the
                                        // tests leaves outSides unchanged but still gets a rank.
                                        if (altProfile == null || altProfile.isEmpty() || altProfile.isBlocked()) {
                                            if (altProfile == null || !altProfile.fixed) {
                                                chainB.addEdge(edge);
                                            }
                                            outSides[edge.index()] = 0;
                                        } else if (altProfile.isPositive()) {
                                            if (!altProfile.fixed) {
                                                chainA.addEdge(edge);
                                            }
                                            outSides[edge.index()] = 1;
                                        } else if (altProfile.isNegative()) {
                                            if (!altProfile.fixed) {
                                                chainC.insertEdge(edge);
                                            }
                                            outSides[edge.index()] = -1;
                                        }
                                        // Out-edge ranks run 1, 2, 3, ... in list order.
                                        outRanks[edge.index()] = rank + 1;
                                        node = node.next;
                                        rank++;
                                    }
                                }
                                // In-edges use the target chain of side 2, the bend chain of side
                                // 1 and the source chain of side 3, keyed by each edge's profile
                                // instead of its alternate profile.
                                SpacingChain inChainB = nodeSides.getTargetAt(2);
                                SpacingChain inChainC = nodeSides.getBendAt(1);
                                SpacingChain inChainA = nodeSides.getSourceAt(3);
                                int inCount = 0;
                                Edge inEdge = current.firstIn;
                                while (inEdge != null) {
                                    sortedEdges[inCount] = inEdge;
                                    inEdge = inEdge.nextIn;
                                    inCount++;
                                }
                                if (inCount > 0) {
                                    Comparisons.sortRange(sortedEdges, 0, inCount, orderBySecondary);
                                    Comparisons.sortRange(sortedEdges, 0, inCount, orderByPrimary);
                                    ListNode2 slot = activeNodes.head;
                                    int i = 0;
                                    while (i < inCount) {
                                        if (slot == null) {
                                            if (spareNodes.isEmpty()) {
                                                slot = activeNodes.addLast(null);
                                            } else {
                                                slot = spareNodes.head;
                                                spareNodes.unlinkNode(slot);
                                                activeNodes.linkNode(slot);
                                            }
                                        }
                                        slot.value = sortedEdges[i];
                                        slot = slot.next;
                                        i++;
                                    }
                                    while (slot != null) {
                                        ListNode2 unused = slot;
                                        slot = slot.next;
                                        activeNodes.unlinkNode(unused);
                                        spareNodes.linkNode(unused);
                                    }
                                    sortBlock(activeNodes, inBlockOrder, inSides, inRanks);
                                    placeRun(layering, activeNodes, inBlockOrder, inSides, true);
                                    ListNode2 node = activeNodes.head;
                                    int rank = 0;
                                    while (node != null) {
                                        Edge edge = (Edge) node.value;
                                        Constraint profile = mapper.getEdgeInfo(edge).getProfile();
                                        // Here the open test, not the blocked test, selects side
                                        // 0, and side-0 and negative edges are inserted rather
                                        // than appended.
                                        if (profile == null || profile.isEmpty() || profile.isOpen()) {
                                            if (profile == null || !profile.fixed) {
                                                inChainB.insertEdge(edge);
                                            }
                                            inSides[edge.index()] = 0;
                                        } else if (profile.isPositive()) {
                                            if (!profile.fixed) {
                                                inChainC.addEdge(edge);
                                            }
                                            inSides[edge.index()] = 1;
                                        } else if (profile.isNegative()) {
                                            if (!profile.fixed) {
                                                inChainA.insertEdge(edge);
                                            }
                                            inSides[edge.index()] = -1;
                                        }
                                        // In-edge ranks step by two: 1, 3, 5, ...
                                        inRanks[edge.index()] = rank + 1;
                                        node = node.next;
                                        rank += 2;
                                    }
                                }
                                // Each side spreads all of its ends over its span: with n ends and
                                // weight w, spacing is span / ((n - 1) + 2w) and margin is w times
                                // that spacing. Example: span 100, n = 3, w = 0.5 gives margin 0.5
                                // * 100 / 3 ≈ 16.67 and spacing (100 - 33.33) / 2 ≈ 33.33.
                                for (int side = 0; side < 4; side++) {
                                    SpacingChain sideChainA = nodeSides.getSourceAt(side);
                                    SpacingChain sideChainB = nodeSides.getTargetAt(side);
                                    SpacingChain sideChainC = nodeSides.getBendAt(side);
                                    double spanOf = nodeSides.getWeightAt(side);
                                    int size = sideChainA.size() + sideChainB.size() + sideChainC.size();
                                    SpacingChain output = null;
                                    SpacingChain input = null;
                                    SpacingChain control = null;
                                    if (nodeView != null) {
                                        output = nodeView.getSourceAt(side);
                                        input = nodeView.getTargetAt(side);
                                        control = nodeView.getBendAt(side);
                                        size += output.size() + input.size() + control.size();
                                    }
                                    if (size > 0) {
                                        double margin;
                                        // A single end sits at the middle of the side.
                                        if (size <= 1) {
                                            margin = spanOf * 0.5d;
                                        } else {
                                            LabelSettings labelInfo = mapper.getVertexInfo(current).getLabelInfo();
                                            double weight = labelInfo != null ? labelInfo.bendStrengths[side] : this.defaultWeight;
                                            // Infinite weight also centres the ends, giving
                                            // spacing 0 so all of them meet at the middle; weight
                                            // 0 gives margin 0 and puts the outer ends at the
                                            // corners.
                                            margin = weight == Double.POSITIVE_INFINITY ? spanOf * 0.5d : weight * (spanOf / ((size - 1) + (2.0d * weight)));
                                        }
                                        double spacing = size <= 1 ? 0.0d : (spanOf - (2.0d * margin)) / (size - 1);
                                        sideChainA.setSpacing(spacing);
                                        sideChainB.setSpacing(spacing);
                                        sideChainC.setSpacing(spacing);
                                        // With a sequence, its output chain starts at the margin,
                                        // and the input chain and then the node's source chain
                                        // each take the offset read back from the chain before.
                                        // The control chain and the node's bend chain form a
                                        // second such pair.
                                        if (nodeView != null) {
                                            output.setSpacing(spacing);
                                            output.setOffset(margin);
                                            input.setSpacing(spacing);
                                            input.setOffset(output.getOffset());
                                            sideChainA.setOffset(input.getOffset());
                                            control.setSpacing(spacing);
                                            control.setOffset(margin);
                                            sideChainC.setOffset(control.getOffset());
                                        } else {
                                            sideChainA.setOffset(margin);
                                            sideChainC.setOffset(margin);
                                        }
                                        applyPositions(graph, sideChainA, current);
                                        // The target chain reads the source chain's offset only
                                        // after positions were applied to the source chain.
                                        sideChainB.setOffset(sideChainA.getOffset());
                                        applyPositions(graph, sideChainB, current);
                                        applyPositions(graph, sideChainC, current);
                                    }
                                }
                            }
                            head = head.next;
                        }
                    }
                    // Restores each original edge once all placement is done: its ends take the
                    // points given to its two pieces, and its end profiles take the pieces'
                    // profiles where these differ.
                    int restoreIndex = 0;
                    while (restoreIndex < released.size()) {
                        Node2 splitNode = (Node2) released.get(restoreIndex);
                        Edge edge = edges[splitNode.index() - baseCount];
                        graph.detachEdge(edge);
                        TileContext edgeInfo = mapper.getEdgeInfo(edge);
                        // Whether the first piece's target equals the original source decides
                        // which piece, first or last, supplies the start point and the start
                        // profile.
                        if (splitNode.inDegree > 0) {
                            Edge first = splitNode.firstIn;
                            Edge last = splitNode.lastIn;
                            TileContext firstInfo = mapper.getEdgeInfo(first);
                            TileContext lastInfo = mapper.getEdgeInfo(last);
                            if (first.target == edge.source) {
                                if (firstInfo.getAltProfile() != edgeInfo.getProfile()) {
                                    // labelEdge returns the updated edge info, so the second
                                    // comparison sees the profile just set.
                                    edgeInfo = layering.labelEdge(edge, true, firstInfo.getAltProfile());
                                }
                                if (lastInfo.getAltProfile() != edgeInfo.getAltProfile()) {
                                    layering.labelEdge(edge, false, lastInfo.getAltProfile());
                                }
                                // The pieces' head points become the ends of the original edge.
                                graph.setEdgeStart(edge, graph.headPoint(first));
                                graph.setEdgeEnd(edge, graph.headPoint(last));
                            } else {
                                if (lastInfo.getAltProfile() != edgeInfo.getProfile()) {
                                    edgeInfo = layering.labelEdge(edge, true, lastInfo.getAltProfile());
                                }
                                if (firstInfo.getAltProfile() != edgeInfo.getAltProfile()) {
                                    layering.labelEdge(edge, false, firstInfo.getAltProfile());
                                }
                                graph.setEdgeStart(edge, graph.headPoint(last));
                                graph.setEdgeEnd(edge, graph.headPoint(first));
                            }
                        } else {
                            Edge first = splitNode.firstOut;
                            Edge last = splitNode.lastOut;
                            TileContext firstInfo = mapper.getEdgeInfo(first);
                            TileContext lastInfo = mapper.getEdgeInfo(last);
                            if (first.source == edge.source) {
                                if (firstInfo.getProfile() != edgeInfo.getProfile()) {
                                    edgeInfo = layering.labelEdge(edge, true, firstInfo.getProfile());
                                }
                                if (lastInfo.getProfile() != edgeInfo.getAltProfile()) {
                                    layering.labelEdge(edge, false, lastInfo.getProfile());
                                }
                                // For out-pieces, tail points are used instead of head points.
                                graph.setEdgeStart(edge, graph.tailPoint(first));
                                graph.setEdgeEnd(edge, graph.tailPoint(last));
                            } else {
                                if (lastInfo.getProfile() != edgeInfo.getProfile()) {
                                    edgeInfo = layering.labelEdge(edge, true, lastInfo.getProfile());
                                }
                                if (firstInfo.getProfile() != edgeInfo.getAltProfile()) {
                                    layering.labelEdge(edge, false, firstInfo.getProfile());
                                }
                                graph.setEdgeStart(edge, graph.tailPoint(last));
                                graph.setEdgeEnd(edge, graph.tailPoint(first));
                            }
                        }
                        // The edge was detached at the start of this iteration, so its ends and
                        // labels are changed while it is off the graph.
                        graph.attachEdge(edge);
                        restoreIndex++;
                    }
                    // Temporary nodes are removed only after every edge is restored, because
                    // restoring reads the pieces still attached to them.
                    int removeIndex = 0;
                    while (removeIndex < released.size()) {
                        graph.removeNode((Node2) released.get(removeIndex));
                        removeIndex++;
                    }
                }

    /**
     * Computes the same margin as the inline formula in layoutNodes: half the gap for one end or
     * for infinite weight, otherwise weight * gap / ((count - 1) + 2 * weight).
     */
    private double computeSpring(EdgeVertexMapper mapper, Node2 source, int side, double gap, int count) {
        if (count <= 1) {
            return gap * 0.5d;
        }
        LabelSettings settings = mapper.getVertexInfo(source).getLabelInfo();
        double weight = settings != null ? settings.bendStrengths[side] : this.defaultWeight;
        return weight == Double.POSITIVE_INFINITY ? gap * 0.5d : weight * (gap / ((count - 1) + (2.0d * weight)));
    }

    /**
     * Spacing between ends after both margins, or 0 for a single end. Example: spacing 100, three
     * edges and margin 25 give (100 - 50) / 2 = 25.
     */
    private static double computeSlack(double spacing, int edgeCount, double margin) {
        if (edgeCount <= 1) {
            return 0.0d;
        }
        return (spacing - (2.0d * margin)) / (edgeCount - 1);
    }

    /**
     * Bend strength for side pos from the node's label settings, or defaultWeight without them.
     */
    private double weightOf(EdgeVertexMapper mapper, Node2 source, int pos) {
        LabelSettings settings = mapper.getVertexInfo(source).getLabelInfo();
        return settings != null ? settings.bendStrengths[pos] : this.defaultWeight;
    }

    /**
     * Gives each edge the point the chain returns for its total, which is read again for every
     * edge; edges leaving the node get a new start and all others a new end.
     */
    private static final void applyPositions(LayoutGraph graph, SpacingChain chain, Node2 source) {
        if (chain.size() > 0) {
            ListNode2 head = chain.edgeList().head;
            while (head != null) {
                Edge edge = (Edge) head.value;
                double total = chain.getTotal();
                if (edge.source == source) {
                    graph.setEdgeStart(edge, chain.pointAt(total));
                } else {
                    graph.setEdgeEnd(edge, chain.pointAt(total));
                }
                head = head.next;
            }
        }
    }

    /**
     * Maps the single-bit flags 1, 2, 4 and 8 to sides 0, 2, 1 and 3; any other value, including
     * combined bits such as 3, returns fallback.
     */
    private static int sideFromByte(byte flags, int fallback) {
        switch (flags) {
            case 1:
                return 0;
            case 2:
                return 2;
            case 4:
                return 1;
            case 8:
                return 3;
            default:
                return fallback;
        }
    }

    /**
     * Same mapping as sideFromByte applied to a constraint's flags, with a null constraint also
     * returning fallback.
     */
    private static int sideFromFlags(Constraint constraint, int fallback) {
        if (constraint == null) {
            return fallback;
        }
        switch (constraint.flags) {
            case 1:
                return 0;
            case 2:
                return 2;
            case 4:
                return 1;
            case 8:
                return 3;
            default:
                return fallback;
        }
    }

    /**
     * Works through side groups -1, 0 and 1 in list order. When a group starts with unranked
     * edges, each one moves to the place among the group's ranked edges chosen by the balance rule
     * below. A group with no ranked edges, or a group starting with a ranked edge, is left as it
     * is.
     */
    private static void sortBlock(LinkedNodeList list, Comparator comparator, byte[] sides, int[] ranks) {
        if (list.size() > 1) {
            ListNode2 node = list.head;
            byte currentSide;
            // side jumps to one past the current group's side, so sides with no edges are passed
            // over.
            for (byte side = -1; side <= 1; side = (byte) (currentSide + 1)) {
                while (node != null && sides[((Edge) node.value).index()] < side) {
                    node = node.next;
                }
                if (node == null) {
                    return;
                }
                currentSide = sides[((Edge) node.value).index()];
                if (ranks[((Edge) node.value).index()] <= 0) {
                    // Unranked edges at the start of this side group are moved among the ranked ones.
                    ListNode2 pending = node;
                    int pendingCount = 1;
                    ListNode2 scan = pending.next;
                    // Collects the run of unranked edges that share this side.
                    while (scan != null && sides[((Edge) scan.value).index()] == currentSide && ranks[((Edge) scan.value).index()] == 0) {
                        pendingCount++;
                        scan = scan.next;
                    }
                    if (scan == null) {
                        return;
                    }
                    // If the run reaches another side, the group has no ranked edges to place
                    // among, so the next group is examined.
                    if (sides[((Edge) scan.value).index()] != currentSide) {
                        node = scan;
                    } else {
                        node = scan.next;
                        // node marks the end of the ranked stretch; the scan for each pending edge
                        // stops there.
                        while (node != null && sides[((Edge) node.value).index()] == currentSide && ranks[((Edge) node.value).index()] > 0) {
                            node = node.next;
                        }
                        while (pendingCount > 0) {
                            int balance = 0;
                            ListNode2 target = scan;
                            int best = 0;
                            Edge edge = (Edge) pending.value;
                            while (scan != node) {
                                // Balance falls for each ranked edge ordering before the pending
                                // edge and rises for each ordering after; target is the node
                                // following the lowest point. Example: with ranked a < e, b > e, c
                                // < e, balance goes -1, 0, -1, so target is b, because the first
                                // minimum wins.
                                int compare = comparator.compare((Edge) scan.value, edge);
                                if (compare < 0) {
                                    if (--balance < best) {
                                        best = balance;
                                        target = scan.next;
                                    }
                                } else if (compare > 0) {
                                    balance++;
                                }
                                scan = scan.next;
                            }
                            ListNode2 moved = pending;
                            pending = pending.next;
                            if (target != pending) {
                                list.unlinkNode(moved);
                                if (target == null) {
                                    list.linkNode(moved);
                                } else {
                                    list.linkAfter(moved, target);
                                }
                            }
                            // The next pending edge scans only from this edge's target onward, so
                            // pending edges keep their relative order.
                            scan = target;
                            pendingCount--;
                        }
                    }
                }
            }
        }
    }

    /**
     * Places the leading run of side -2 edges among the other edges by the same balance rule as
     * sortBlock, then gives each a side from its neighbours and relabels its end. Nothing happens
     * if no edge, or every edge, has side -2.
     */
    private static void placeRun(LayeringGraph layeringGraph, LinkedNodeList list, Comparator comparator, byte[] sides, boolean incoming) {
        if (list.size() > 1) {
            ListNode2 node = list.head;
            int count = 0;
            while (node != null && sides[((Edge) node.value).index()] == -2) {
                count++;
                node = node.next;
            }
            if (count != 0 && count != list.size()) {
                ListNode2 pending = list.head;
                while (count > 0) {
                    int balance = 0;
                    int best = 0;
                    ListNode2 target = node;
                    Edge edge = (Edge) pending.value;
                    byte previousSide = -1;
                    while (node != null) {
                        Edge other = (Edge) node.value;
                        byte side = sides[other.index()];
                        int compare = comparator.compare(other, edge);
                        if (compare < 0) {
                            if (--balance < best) {
                                best = balance;
                                target = node.next;
                            }
                        } else if (compare > 0) {
                            balance++;
                        } else if (best == balance && previousSide <= 0 && side >= 0) {
                            target = node;
                        }
                        previousSide = side;
                        node = node.next;
                    }
                    ListNode2 moved = pending;
                    pending = pending.next;
                    // The new side is that of a positive edge just before the chosen place, or of
                    // a positive tail when appending. A negative edge at the target overrides
                    // this; otherwise the side stays 0.
                    byte newSide = 0;
                    if (target != pending) {
                        list.unlinkNode(moved);
                        if (target == null) {
                            byte lastSide = sides[((Edge) list.tail.value).index()];
                            if (lastSide > 0) {
                                newSide = lastSide;
                            }
                            list.linkNode(moved);
                        } else {
                            byte before = target.prev != null ? sides[((Edge) target.prev.value).index()] : (byte) -1;
                            byte at = sides[((Edge) target.value).index()];
                            list.linkAfter(moved, target);
                            if (before > 0) {
                                newSide = before;
                            }
                            if (at < 0) {
                                newSide = at;
                            }
                        }
                    } else {
                        byte at = sides[((Edge) target.value).index()];
                        if (at < 0) {
                            newSide = at;
                        }
                    }
                    // Side 0 is labelled with flag 2 for an incoming end or 1 for an outgoing end;
                    // a negative side gets 8 and a positive side 4.
                    layeringGraph.labelEdge(edge, incoming, newSide == 0 ? Constraint.ofFlags(incoming ? (byte) 2 : (byte) 1) : Constraint.ofFlags(newSide < 0 ? (byte) 8 : (byte) 4));
                    sides[edge.index()] = newSide;
                    count--;
                    // Later pending edges search from this edge's target, so they never go before
                    // it; once target is null, each of them is appended.
                    node = target;
                }
            }
        }
    }

    /**
     * Accessors for the bend strength used when a node has no label settings.
     */
    private double defaultWeight() {
        return this.defaultWeight;
    }

    private void setDefaultWeight(double v) {
        this.defaultWeight = v;
    }
}
