package fentaro;

/**
 * Places the nodes of a layered graph within their layers by moving them towards the
 * weighted average position of their neighbours and by straightening chains of nodes.
 */
public final class ConstraintLayout extends AbstractNodePlacer {

    static final boolean debugEnabled = false;

    /** True if node coordinates should be aligned to a grid */
    private boolean snapToGrid = false;

    /** The grid step used for nodes that have a constraint (relevant only if snapToGrid is true) */
    private double gridUnit;

    /** The grid step used for nodes without a constraint (relevant only if snapToGrid is true) */
    private double gridExtent;

    /** The weight assigned to edges whose two end nodes both have a constraint */
    private double edgeWeight = 10;

    /** The weight assigned to edges where exactly one end node has a constraint */
    private double dummyEdgeWeight = 2;

    static final double EPSILON = 1e-5;

    /**
     * Neighbour maps within a layer: predecessors maps a node to the node placed after it,
     * successors maps a node to the node placed before it. */
    protected NodeMap predecessors, successors;
    
    /** The maximum number of improvement passes. Passes stop early once the cost no
     * longer decreases. */
    private int maxIterations = 1;
    
    /** Timers for the individual phases. */
    Stopwatch timerInit = new Stopwatch(false);
    Stopwatch timerLayout = new Stopwatch(false);
    Stopwatch timerCompact = new Stopwatch(false);
    Stopwatch timerChains = new Stopwatch(false);
    Stopwatch timerOverlap = new Stopwatch(false);
    Stopwatch timerAdjust = new Stopwatch(false);
    Stopwatch timerPlace = new Stopwatch(false);
    Stopwatch timerMerge = new Stopwatch(false);
    Stopwatch timerSpan = new Stopwatch(false);
    Stopwatch timerShift = new Stopwatch(false);
    Stopwatch timerCost = new Stopwatch(false);
    Stopwatch timerBuild = new Stopwatch(false);
    
    private void getLayerSpacing() {
        timerInit.lap();
        gridUnit = Math.max(getOffset(), getEdgeSpacing());
        // Keeps the snapping divisor in moveNode and computeCoordinates at 1 or more.
        if (gridUnit < 1) {
            gridUnit = 1;
        }
        // Round down to a whole number of grid units not above the node spacing, e.g. node spacing
        // 25 and gridUnit 10 give 20, so both grids stay in step.
        gridExtent = (int) (getNodeSpacing() / gridUnit) * gridUnit;
        // Sized by node count so every node of the graph has a slot; refilled on each call to
        // arrange.
        predecessors = Containers.fromObjects(new Object[graph.nodes.nodeCount]);
        successors =Containers.fromObjects(new Object[graph.nodes.nodeCount]);
        timerInit.lap();
    }

    /**
     * Positions the nodes in the given sequences.
     * 
     * @param layers Arrays of nodes to place, grouped by layer.
     * @param props Additional layout data (not used by this placer).
     */
    @Override
    protected final void arrange(NodeList[] layers, PropertyReader props) {
        timerLayout.lap();
        
        getLayerSpacing();
        
        computeCoordinates(layers);
        
        // The loop runs only while a pass lowers the cost, so a pass that makes things worse ends
        // the loop. Its positions are kept, not rolled back.
        double currentCost = totalCost();
        double prevCost = Double.POSITIVE_INFINITY;
        for (int iter = 0; iter < maxIterations && currentCost < prevCost; ++iter) {
            
            Heartbeat.beat();
            
            prevCost = currentCost;

            // Downward sweep from the second layer using in-edges. The first layer is skipped
            // because its nodes are pulled only by edges to the layers below.
            for (int i = 1; i < layers.length; ++i) {
                LinkedNodeList chains = mergeBlocks(layers[i], -1);
                alignChains(chains, -1);
            }

            // Upward sweep from the second-to-last layer using out-edges.
            for (int i = layers.length - 2; i >= 0; --i) {
                LinkedNodeList chains = mergeBlocks(layers[i], 1);
                alignChains(chains, 1);
            }

            // Interior layers only, using all edges; the outer layers were handled by the two
            // sweeps above.
            for (int i = 1; i < layers.length - 1; ++i) {
                LinkedNodeList chains = mergeBlocks(layers[i], 0);
                alignChains(chains, 0);
            }
            
            relaxPositions();

            currentCost = totalCost();
        }
        
        Heartbeat.beat();

        timerChains.lap();
        
        // Chains are maximal runs of nodes for which getTopBound holds. blockOf stops a node from
        // being gathered a second time when the iteration reaches it again.
        NodeMap blockOf = Containers.fromObjects(new Object[graph.nodes.nodeCount]);
        LinkedNodeList chains = new LinkedNodeList();
        NodeIterator nodeIter = graph.nodes.iterator();
        Node2 node, next;
        while (nodeIter.hasCurrent()) {
            node = nodeIter.current();
            if (blockOf.get(node) == null && getTopBound(node)) {

                // Walk up to the first node of the run so that the block is built top to bottom.
                while (node.inDegree == 1 && getTopBound(node.inLink().node())) {
                    node = node.inLink().node();
                }

                NodeList block = new NodeList();
                block.add(node);
                blockOf.put(node, block);

                while (node.outDegree == 1) {
                    next = node.outLink().node();
                    if (!getTopBound(next)) {
                        break;
                    }

                    node = next;
                    block.add(node);
                    blockOf.put(node, block);
                }

                // A single node is not a chain and is left where the relaxation put it.
                if (block.size() > 1) {
                    chains.add(block);
                }
            }

            nodeIter.advance();
        }
        
        timerChains.lap();
        compactChains(chains);

        timerLayout.lap();
    }
    
    private void computeCoordinates(NodeList[] layers) {
        timerBuild.lap();
        placeGroups(graph, layers);

        // iterate through the elements in each group setting their coordinates
        for (int i = 0; i < layers.length; ++i) {
            double pos = 0.0;
            Node2 prev = null;
            NodeIterator nodeIter = layers[i].iterator();
            while (nodeIter.hasCurrent()) {
                Node2 node = nodeIter.current();
                // The neighbour maps must be set before the separation below, because
                // getSeparation(node, true) reads the node just linked as its predecessor.
                if (prev != null) {
                    predecessors.put(prev, node);
                    successors.put(node, prev);
                }

                prev = node;

                // Node height is used as the extent along the layer, so the centre sits half a
                // height past the previous node's far side plus the offsets and separation.
                pos += graph.getBounds(node).getHeight() / 2.0 + getLeftOffset(node) + getSeparation(node, true);
            
                if (snapToGrid) {
                    if (constraints.get(node) == null) {
                        // Rounds a non-negative pos to the nearest multiple, e.g. gridExtent 20
                        // and pos 29 give (int)(39 / 20) * 20 = 20, while pos 31 gives 40.
                        pos = (int) ((pos + 0.5 * gridExtent) / gridExtent) * gridExtent;
                    } else {
                        pos = (int) ((pos + 0.5 * gridUnit) / gridUnit) * gridUnit;
                    }
                }
                
                graph.setPosition(node, pos, graph.getY(node));

                pos += graph.getBounds(node).getHeight() / 2.0 + getRightOffset(node);
                
                nodeIter.advance();
            }
        }
        timerBuild.lap();
    }

    /**
     * Straightens the given chains by placing runs of consecutive nodes whose allowed
     * ranges overlap at a common position.
     * 
     * @param chains The chains to compact.
     * @return True if any node was moved noticeably.
     */
    private boolean compactChains(LinkedNodeList chains) {
        timerCompact.lap();

        boolean moved = false;
        boolean changed;
        double[] r1 = new double[2];
        double[] r2 = new double[2];
        double[] tmp = new double[2];

        /*
         * For each chain, r1 holds the range still allowed for the current run of nodes,
         * which starts at "cursor". While scanning along the chain, r1 is narrowed by the
         * range r2 of each node. Once the ranges no longer overlap, the run ending before
         * "pointer" is placed inside r1 and a new run starts at "pointer".
         */
        
        do {
            // Repeats whole passes until no run moves by more than five units; moves of five or
            // less do not trigger another pass.
            changed = false;

            ListCursor chainCur = chains.cursor();
            while (chainCur.hasCurrent()) {
                NodeList chain = (NodeList) chainCur.current();
                LinkedNodeList nodes = chain;
                Node2 peek, node = chain.last();

                // Lower and upper limits for the centre; unbounded sides come back as
                // -Double.MAX_VALUE or Double.MAX_VALUE, which adjustRange recognises.
                r1[0] = getBound(node, true);
                r1[1] = getBound(node, false);

                ListNode2 cursor = nodes.head;
                ListNode2 pointer = nodes.head.next;
                while (pointer != null) {

                    peek = (Node2) pointer.value;
                    r2[0] = getBound(peek, true);
                    r2[1] = getBound(peek, false);

                    tmp[0] = Math.max(r1[0], r2[0]);
                    tmp[1] = Math.min(r1[1], r2[1]);

                    // If [0] > [1], then there is no common range left and the current run must be placed.
                    // We use r1 as the target range.

                    if (tmp[1] < tmp[0]) {
                        /* If the pointer position is not adjacent to the cursor, the
                         * run contains more than one node and is placed. */
                        if (pointer.prev != null && pointer.prev != cursor) {
                            // adjustRange may overwrite the sides of r1 that were unbounded. r1 is
                            // reset from r2 right after, so the next run is unaffected.
                            changed |= adjustRange(cursor, pointer.prev, r1);
                            moved = moved || changed;
                        }
                        cursor = pointer;
                        r1[0] = r2[0];
                        r1[1] = r2[1];
                    } else {
                        // narrow the range and continue scanning.
                        r1[0] = tmp[0];
                        r1[1] = tmp[1];
                    }
                    pointer = pointer.next;
                }
                // Places the last run, which always ends at the tail of the chain.
                changed |= adjustRange(cursor, nodes.tail, r1);
                moved = moved || changed;
                chainCur.advance();
            }
        } while (changed);

        timerCompact.lap();
        return moved;
    }
    
    private void releaseMaps() {
        graph.release(successors);
        graph.release(predecessors);
    }

    /**
     * Collects the same chains as the end of arrange: runs of two or more nodes passing
     * getTopBound, each node in at most one block.
     */
    private LinkedNodeList buildChains() {
        timerChains.lap();
        
        NodeMap blockOf = Containers.fromObjects(new Object[graph.nodes.nodeCount]);
        LinkedNodeList chains = new LinkedNodeList();
        NodeIterator nodeIter = graph.nodes.iterator();
        Node2 node, next;
        while (nodeIter.hasCurrent()) {
            node = nodeIter.current();
            if (blockOf.get(node) == null && getTopBound(node)) {

                while (node.inDegree == 1 && getTopBound(node.inLink().node())) {
                    node = node.inLink().node();
                }

                NodeList block = new NodeList();
                block.add(node);
                blockOf.put(node, block);

                while (node.outDegree == 1) {
                    next = node.outLink().node();
                    if (!getTopBound(next)) {
                        break;
                    }

                    node = next;
                    block.add(node);
                    blockOf.put(node, block);
                }

                if (block.size() > 1) {
                    chains.add(block);
                }
            }

            nodeIter.advance();
        }
        
        timerChains.lap();
        return chains;
    }

    /**
     * Places all contiguous nodes in the sequence beginning with <code>from</code>
     * and ending on <code>to</code> at a common position inside the given range.
     * 
     * @param from The first node
     * @param to The last node
     * @param range The range in which nodes are allowed to be placed
     * @return True if any node moved by more than five units.
     */
    private boolean adjustRange(ListNode2 from, ListNode2 to, double[] range) {
        // Every return path laps the timer once more, so each entry is paired with an exit lap.
        timerOverlap.lap();
        
        boolean moved = false;
        // A run of one node is never moved by this method.
        if (from == to) {
            timerOverlap.lap();
            return false;
        }

        Node2 nodeFrom = (Node2) from.value;
        Node2 nodeTo = (Node2) to.value;
        // With both sides bounded the run is centred, e.g. range [10, 30] puts every node at 20.
        double movedNodeX = (range[0] + range[1]) / 2.0;

        // No neighbour on the lower side: use the leftmost of the run's ends and their single
        // outer neighbours instead. The run is then placed there, but never beyond the upper
        // limit.
        if (range[0] <= -Double.MAX_VALUE) {
            range[0] = Math.min(graph.getX(nodeFrom), graph.getX(nodeTo));

            double tmp = range[0];
            if (nodeFrom.inDegree == 1) {
                tmp = Math.min(tmp, graph.getX(nodeFrom.inLink().node()));
            }
            if (nodeTo.outDegree == 1) {
                tmp = Math.min(tmp, graph.getX(nodeTo.outLink().node()));
            }
            range[0] = tmp;
            if (range[0] > range[1]) {
                range[0] = range[1];
            }

            movedNodeX = range[0];
        }

        // If both sides were unbounded, this branch runs last and the run goes to the rightmost of
        // those positions.
        if (range[1] >= Double.MAX_VALUE) {
            range[1] = Math.max(graph.getX(nodeFrom), graph.getX(nodeTo));

            double tmp = range[1];
            if (nodeFrom.inDegree == 1) {
                tmp = Math.max(tmp, graph.getX(nodeFrom.inLink().node()));
            }
            if (nodeTo.outDegree == 1) {
                tmp = Math.max(tmp, graph.getX(nodeTo.outLink().node()));
            }
            range[1] = tmp;
            if (range[1] < range[0]) {
                range[1] = range[0];
            }
            movedNodeX = range[1];
        }

        Node2 n;
        do {
            n = (Node2) from.value;

            if (!moved && Math.abs(graph.getX(n) - movedNodeX) > 5.0) {
                moved = true;
            }

            graph.setPosition(n, movedNodeX, graph.getY(n));
        } while ((from = from.next) != to.next);

        timerOverlap.lap();
        return moved;
    }

    /**
     * True for nodes on a simple path: one in-edge and at most one out-edge, or one out-edge and
     * no in-edges.
     */
    private static boolean getTopBound(Node2 node) {
        if (node.inDegree == 1) {
            if (node.outDegree < 2) {
                return true;
            }

            return false;
        }

        if (node.outDegree == 1) {
            if (node.inDegree < 2) {
                return true;
            }

            return false;
        }
        return false;
    }

    /**
     * Repeatedly moves each node towards the weighted average position of its
     * neighbours, queueing the neighbours of every node that moved again. */
    private void relaxPositions() {
        timerAdjust.lap();

        // Starts with every node queued once. visited marks nodes already taken from the queue,
        // and only those are queued again, so no node is queued twice.
        NodeList queue = new NodeList(graph.nodes.iterator());
        boolean[] visited = new boolean[graph.nodes.nodeCount];
        double delta;

        int count = 0;
        // The cap of nodeCount squared steps ends the loop even if moves keep re-queueing
        // neighbours.
        while (!queue.isEmpty() && count < graph.nodes.nodeCount * graph.nodes.nodeCount) {

            ++count;
            Node2 node = queue.pollFirst();
            visited[node.index()] = true;

            delta = weightedAverage(node, node.allEdges());
            delta = clampShift(node, delta);
            // Moves below EPSILON are ignored so that tiny oscillations do not keep re-queueing
            // neighbours.
            if (Math.abs(delta) > EPSILON) {
                moveNode(node, delta);

                NodeIterator nodeIter = node.neighbors();
                while (nodeIter.hasCurrent()) {
                    if (visited[nodeIter.current().index()]) {
                        visited[nodeIter.current().index()] = false;
                        queue.addLast(nodeIter.current());
                    }
                    nodeIter.advance();
                }
            }
        }

        timerAdjust.lap();
    }

    /**
     * Shifts every chain in the set by the average offset towards its neighbours in
     * the given direction, limited so that the chain keeps its separation from the
     * adjacent nodes in the layer.
     */
    private void alignChains(LinkedNodeList chains, int direction) {
        timerPlace.lap();

        double delta;
        NodeList block;
        ListCursor chainCur = chains.cursor();
        while (chainCur.hasCurrent()) {
            block = (NodeList) chainCur.current();
            delta = averageOffset(block.cursor(), direction);
            // Only the end node facing the move is clamped, and the whole block is shifted by that
            // amount. Grid snapping in moveNode can still make individual nodes land differently.
            if (delta < 0) {
                delta = clampShift(block.last(), delta);
                moveAll(block.cursor(), delta);
            } else {
                delta = clampShift((Node2) block.tail.value, delta);
                moveAll(block.cursor(), delta);
            }
            chainCur.advance();
        }

        timerPlace.lap();
    }


    /**
     * Groups the nodes of a sequence into blocks that are moved together.
     * 
     * @param seq The nodes to group. Each node starts in its own block; two adjacent
     * blocks are merged when they touch and the first one wants to move at least as
     * far as the second one.
     * @param direction Selects the neighbours that determine the wanted movement:
     * -1 for in-edges, 0 for all edges, any other value for out-edges.
     * @return All blocks, in order.
     */
    private LinkedNodeList mergeBlocks(NodeList seq, int direction) {
        timerMerge.lap();

        LinkedNodeList chains = new LinkedNodeList();

        // initialize independent chains
        NodeIterator seqIter = seq.iterator();
        while (seqIter.hasCurrent()) {
            NodeList chain = new NodeList();
            chain.add(seqIter.current());
            chains.add(chain);
            seqIter.advance();
        }

        boolean changed;

        do {
            // merge adjacent chains that touch and would move towards each other
            changed = false;

            ListNode2 cur = chains.head;
            while (cur != null) {
                NodeList current = (NodeList) cur.value;
                // When next is merged into current, the grown block meets its new neighbour only
                // in the following pass; the do loop repeats until a pass merges nothing.
                cur = cur.next;
                if (cur == null) {
                    break;
                }

                NodeList next = (NodeList) cur.value;
                Node2 tail = (Node2) current.tail.value;
                Node2 head = next.last();

                boolean blocked = false; // local overlap

                if (predecessors.get(tail) == head) {
                    double dist = getLeftBound(head) - getRightBound(tail);
                    // Blocked means the gap, less EPSILON, is below the required separation, so
                    // the two blocks cannot move apart independently.
                    blocked = (dist - EPSILON < getSeparation(tail, false));
                } else if (successors.get(tail) == head) {
                    double dist = getLeftBound(tail) - getRightBound(head); 
                    blocked = (dist - EPSILON < getSeparation(tail, true)); 
                }

                if (blocked) {
                    double tipX = averageOffset(current.cursor(), direction);
                    double headX = averageOffset(next.cursor(), direction);
                    // Merges only when the first block wants to move at least as far right as the
                    // second, i.e. they would press into each other.
                    if (tipX >= headX) {
                        changed = true;
                        current.appendAll(next.cursor());
                        chains.removeNode(cur);
                        cur = cur.next; // continue after the removed chain
                    }
                }
            }
        } while (changed);

        timerMerge.lap();

        return chains;
    }

    private void setGraph(LayoutGraph newGraph) {
        graph = newGraph;
    }
    
    /**
     * Computes the weighted average of the x-coordinate differences between
     * <code>node</code> and the opposite ends of the given edges.
     * @param node The center of a star.
     * @param edges The edges to square up the node with.
     * @return The average difference in x coordinates between this node and its neighbors.
     */
    private double weightedAverage(Node2 node, EdgeCursor edges) {
        double num = 0,
               den = 0,
               cur;
        Edge edge;

        // Positive results mean the neighbours lie on average to the right, e.g. weights 1 and 10
        // with neighbours at +20 and -4 give (20 - 40) / 11, about -1.8.
        edges.moveToFirst();

        while (edges.hasCurrent()) {
            edge = edges.current();
            cur = edgeWeight(edge);
            den += cur;
            num += cur * (graph.getX(edge.opposite(node)) - graph.getX(node));
            edges.advance();
        }

        // With no edges den is 0; returning 0 here avoids a NaN.
        if (num == 0) return 0;
        return num / den;
    }

    private boolean isAdjacentTight(Node2 node, Node2 neighbor) {
       if (predecessors.get(node) == neighbor) {
           return getLeftBound(neighbor) - getRightBound(node) - EPSILON
               < getSeparation(node, false);
       } else if (successors.get(node) == neighbor) {
           return getLeftBound(node) - getRightBound(neighbor) - EPSILON
               < getSeparation(node, true);
       } return false;
    }

    /**
     * Limits movement of a node.
     * 
     * @param node The node to evaluate.
     * @param delta The distance the node is proposed to be displaced.
     * @return A number less than or equal to C{delta} if C{delta >= 0}, or greater than or
     * equal to C{delta} otherwise, so that the node keeps its separation from the
     * adjacent node in the layer.
     */
    private double clampShift(Node2 node, double delta) {
        timerShift.lap();
        
        if (delta != 0) {
            Node2 peer;
            if (delta < 0) {
                // Moving left is limited by the node before it: with that node's right bound at
                // 40, this node's left bound at 55 and separation 10, the move is at most
                // max(delta, -5).
                peer = (Node2) successors.get(node);
                if (peer != null) {
                    delta = Math.max(delta,
                        getRightBound(peer) - getLeftBound(node)
                        + getSeparation(node, true));
                }
            } else {
                peer = (Node2) predecessors.get(node);
                if (peer != null) {
                    delta = Math.min(delta, 
                        getLeftBound(peer) - getRightBound(node)
                        - getSeparation(node, false));
                }
            }
        }
        timerShift.lap();
        
        return delta;
    }

    /**
     * Determines the average offset that must be applied to each node in the sequence
     * in order to align it more neatly with its peers.
     * 
     * @param nodes The cursor of nodes to evaluate.
     * @param direction The direction of evaluation: -1 looks at in-edges, 0 at all
     * edges, any other value at out-edges.
     * @return A single delta that can be applied to all the nodes to improve their
     * alignment.
     */
    private double averageOffset(ListCursor nodes, int direction) {
        timerSpan.lap();
    
        double delta = 0;
        int count = 0;
        Node2 node;

        // The cursor must hold at least one node, otherwise the result is 0 / 0, which is NaN.
        nodes.moveToFirst();
        while (nodes.hasCurrent()) {
            ++count;
            node = (Node2) nodes.current();
            
            if (direction == -1) {
                delta += weightedAverage(node, node.inEdges());
            } else if (direction == 0) {
                delta += weightedAverage(node, node.allEdges());
            } else {
                delta += weightedAverage(node, node.outEdges());
            }
            
            nodes.advance();
        }

        timerSpan.lap();
        
        // Plain mean over nodes, e.g. per-node averages 4, -2 and 7 give 3.
        return delta / count;
    }

    /**
     * Moves a node horizontally by the given distance, snapping to the grid if enabled.
     */
    private void moveNode(Node2 node, double delta) {
        // Snapping rounds the new position itself, so the actual shift can differ from delta by up
        // to half a grid step.
        double pos = graph.getX(node) + delta;
        if (snapToGrid) {
            if (constraints.get(node) == null) {
                pos = (int) ((pos + 0.5 * gridExtent) / gridExtent) * gridExtent;
            } else {
                pos = (int) ((pos + 0.5 * gridUnit) / gridUnit) * gridUnit;
            }
        }
        graph.setPosition(node, pos, graph.getY(node));
    }

    private void moveAll(ListCursor nodes, double delta) {
        nodes.moveToFirst();
        while (nodes.hasCurrent()) {
            moveNode((Node2) nodes.current(), delta);
            nodes.advance();
        }
    }

    /**
     * Quickly evaluates the current energy of the system.
     * @return The weighted sum of the horizontal edge lengths.
     */
    private double totalCost() {
        // Only compared between passes in arrange, so its absolute scale does not matter.
        timerCost.lap();
        
        double tmp = 0;
        NodeIterator i = graph.nodes.iterator();
        Node2 node;
        EdgeCursor eIter;
        Edge edge;
        while (i.hasCurrent()) {
            node = i.current();
            eIter = node.allEdges();
            while (eIter.hasCurrent()) {
                edge = eIter.current();
                tmp += edgeWeight(edge) 
                    * Math.abs(graph.getX(edge.source) - graph.getX(edge.target));
                eIter.advance();
            }
            i.advance();
        }
        
        timerCost.lap();
        return tmp;
    }

    /**
     * 1 when neither end has a constraint, dummyEdgeWeight when exactly one does, edgeWeight when
     * both do.
     */
    private double edgeWeight(Edge edge) {
        if (constraints.get(edge.source) == null) {
            if (constraints.get(edge.target) == null) {
                return 1;
            } else {
                return dummyEdgeWeight * 1;
            }
        } else {
            if (constraints.get(edge.target) == null) {
                return dummyEdgeWeight * 1;
            } else {
                return edgeWeight * 1;
            }
        }
    }
    
    /**
     * Determines the location of the left or right bound of the node peering with
     * a node.
     * 
     * @param node The node to evaluate.
     * @param rightBound Distinguishes between the left or right bound (L or R).
     * @return The ideal bound. A very small or large number if the bound is irrelevant.
     */
    private double getBound(Node2 node, boolean rightBound) {
        Node2 peer;
        // Despite the parameter name, true yields the lowest allowed centre, taken from the node
        // before this one in the layer, and false yields the highest, taken from the node after.
        if (rightBound) {
            peer = (Node2) successors.get(node);
            if (peer == null) {
                // Sentinel for no lower limit; adjustRange tests for it with <= -Double.MAX_VALUE.
                return -Double.MAX_VALUE;
            }
            return getRightBound(peer) + getSeparation(node, true) + getLeftCenter(node);
        } 
        peer = (Node2) predecessors.get(node);
        if (peer == null) {
            return Double.MAX_VALUE;
        }
        return getLeftBound(peer) - getSeparation(node, false) - getRightCenter(node);
    }

    /**
     * Returns the spacing required between a node and its neighbor in the layer.
     * @param a The key node.
     * @param rightBound Determines which neighbor to inspect:
     * <ul>
     *   <li>Right if <code>true</code></li>
     *   <li>Left if <code>false</code></li>
     * </uL>
     * @return The ideal separation between the node and its neighbor, 0 if there is none.
     */
    private double getSeparation(Node2 a, boolean rightBound) {
        Node2 b;
        if (rightBound) {
            if (successors.get(a) == null) {
                return 0;
            }
            b = (Node2) successors.get(a);
        } else {
            if (predecessors.get(a) == null) {
                return 0;
            }
            b = (Node2) predecessors.get(a);
        }

        Edge ea = (Edge) constraints.get(a);
        Edge eb = (Edge) constraints.get(b);

        // A node without a constraint always uses the node spacing. Two constrained nodes use the
        // smaller offset when their constraint edges end at a shared node, and the edge spacing
        // otherwise.
        if (ea == null || eb == null) {
            return getNodeSpacing();
        } if (ea.target == eb.source || ea.target == eb.target) {
            return getOffset();
        }
        return getEdgeSpacing();
    }
}
