/*
 * Enumerates paths from source to target in order of cost, one per advance, as a forward-only
 * cursor. initialize reverses every edge, builds a shortest-path tree toward target, restores the
 * edges, then gives each non-tree edge a reduced cost and has the owning KShortestPaths build
 * per-node heaps of these sidetrack edges along the tree. Each queue entry names one sidetrack
 * edge inside those heaps and links to the entry it came from. Popping one rebuilds its path from
 * that chain and the tree arcs, then queues its successors. owner's treeHeaps, costs and
 * sidetracks are written in initialize and read on every advance.
 */
package fentaro;

final class KShortestPathIterator implements ListCursor {

    Graph              graph;
    PropertyReader     edgeCosts;
    Node2          source;
    Node2          target;
    /**
     * Only a value above 1 makes initialize build the sidetrack heaps and the queue; it also sizes
     * results and the queue's first capacity.
     */
    int                pathCount;
    /**
     * Cap on paths handed out, the first one included: with maxPaths 3 the counter reaches 1 in
     * initialize, then 2 and 3 on two advances, and the third advance stops at 4.
     */
    int                maxPaths;

    /**
     * Bumped before the queue check in advance, so it keeps rising on calls that find nothing.
     */
    int                pathsFound;
    /**
     * Path for the cursor's current position; null once no path is left, or from the start when
     * source cannot reach target.
     */
    EdgeList           current;

    /**
     * Reused template for new queue entries: its fields are rewritten for each candidate and a
     * clone is inserted, while its parent stays on the entry just popped.
     */
    HeapEntry          currentPath;

    /**
     * Per node, the out-edge toward target in the shortest-path tree; null for target and for
     * nodes that cannot reach it.
     */
    NodeMap treeArcs;
    /**
     * Per node, the shortest distance to target; Double.MAX_VALUE marks a node that cannot reach
     * it.
     */
    NodeMap distances;
    /**
     * Candidate entries ordered by cost through PathWeightComparator; stays null when only one
     * path can exist.
     */
    BinaryHeap         heap;
    /**
     * Holds every popped entry so the parent chains of later entries keep pointing at them.
     */
    HeapEntry[]        results;
    int                resultCount;
    final KShortestPaths owner;

    /**
     * Does all setup at once: after construction current already holds the shortest path if one
     * exists.
     */
    KShortestPathIterator(KShortestPaths owner, Graph graph, PropertyReader edgeCosts, Node2 source, Node2 target, int pathCount, int maxPaths) {
        this.owner = owner;
        this.pathsFound = 0;
        this.graph = graph;
        this.edgeCosts = edgeCosts;
        this.source = source;
        this.target = target;
        this.pathCount = pathCount;
        this.maxPaths = maxPaths;
        this.initialize();
    }

    @Override
    public final boolean hasCurrent() {
        return this.current != null;
    }

    @Override
    public final void advance() {
        KShortestPathIterator self = this;

        this.current = null;
        // Three stop cases: no queue was built, the queue is empty, or maxPaths paths have already
        // been given.
        if (this.heap != null && self.heap.count != 0 && ++self.pathsFound <= self.maxPaths) {
            // Peeks at the root here; removeMin further down pops this same entry.
            HeapEntry top = (HeapEntry) self.heap.items[0];
            EdgeList cutArcs = new EdgeList();

            if (KShortestPaths.debug)
                DebugLog.println("---------------------------------");

            if (KShortestPaths.debug)
                DebugLog.print("top->weight=" + (int) top.cost);

            Edge cut;

            // Depth -1 means the entry stands for the SidetrackNode's own edge; any other depth
            // indexes its sidetracks array.
            if (top.depth == -1)
                cut = top.heap.edge;
            else
                cut = (Edge) top.heap.sidetracks.items[top.depth];

            // addFirst while walking from the popped entry up to the oldest ancestor leaves the
            // cut edges in source-to-target order.
            cutArcs.addFirst(cut);

            if (KShortestPaths.debug)
                DebugLog.print("  cutArc=" + KShortestPaths.describeEdge(cut, self.owner.costs));

            HeapEntry parent;

            while ((parent = top.parent) != null) {
                // Ancestors whose depth is 0 or more count only when the child has depth -1.
                // Ancestors at depth -1 count only when the child has a nonzero depth and neither
                // of the ancestor heap's left or right children as its heap. So an ancestor adds
                // its edge only where the child came from the jump into the head node's tree heap
                // at the end of this method; the other steps just swap one sidetrack for another.
                if ((parent.depth != -1 || top.depth != 0 && top.heap != parent.heap.left && top.heap != parent.heap.right) && (parent.depth < 0 || top.depth == -1)) {
                    Edge nextCut;

                    if (parent.depth == -1)
                        nextCut = parent.heap.edge;
                    else
                        nextCut = (Edge) parent.heap.sidetracks.items[parent.depth];

                    cutArcs.addFirst(nextCut);
                    if (KShortestPaths.debug)
                        if (KShortestPaths.debug)
                            DebugLog.println("  cutArc=" + KShortestPaths.describeEdge(nextCut, self.edgeCosts));
                }
                top = parent;
            }

            if (KShortestPaths.debug)
                DebugLog.println("");

            // Between cut edges the path follows tree arcs: from the current vertex to the cut
            // edge's source, then the cut edge, then on from its head.
            EdgeList path = new EdgeList();
            Node2 vertex = self.source;

            EdgeCursor cursor = cutArcs.firstValue();
            while (cursor.hasCurrent()) {
                Edge arc = cursor.current();
                KShortestPaths.collectPathEdges(vertex, arc.source, self.treeArcs, path);
                vertex = arc.target;
                path.add(arc);
                cursor.advance();
            }

            KShortestPaths.collectPathEdges(vertex, self.target, self.treeArcs, path);
            self.current = path;
            // Grows by the current length but by at most 1024 per step: 10 becomes 20, 2048
            // becomes 3072.
            if (self.results.length <= self.resultCount) {
                HeapEntry[] grown = new HeapEntry[self.results.length + Math.min(self.results.length, '\u0400')];

                System.arraycopy(self.results, 0, grown, 0, self.results.length);
                self.results = grown;
            }

            // Pops the entry read above and makes it the parent of every candidate queued below.
            self.results[self.resultCount++] = self.currentPath.parent = (HeapEntry) self.heap.removeMin();
            if (KShortestPaths.debug)
                DebugLog.println("HEAPPOP   count=" + self.heap.count);

            int depth = self.currentPath.parent.depth;
            SidetrackNode node = self.currentPath.parent.heap;
            // Entry costs are sums of reduced costs, the extra length over the shortest path, not
            // total lengths.
            double lastWeight = self.currentPath.parent.cost;
            int child;

            if (KShortestPaths.debug)
                DebugLog.println("lastWeight = " + (int) lastWeight + " lastHeapPos=" + depth);

            Edge spawn;

            // Successors of a depth -1 entry: the left and right child heaps and the root of this
            // node's sidetracks array. Each replaces spawn, so its cost is lastWeight plus the new
            // edge minus spawn: 7 + 3 - 2 gives 8.
            if (depth == -1) {
                spawn = node.edge;
                if (KShortestPaths.debug)
                    DebugLog.println("spawnVertex=" + KShortestPaths.describeEdge(spawn, self.owner.costs));

                self.currentPath.depth = -1;
                if (node.left != null) {
                    if (KShortestPaths.debug)
                        DebugLog.println("from->left->arc=" + KShortestPaths.describeEdge(node.left.edge, self.owner.costs));

                    self.currentPath.heap = node.left;
                    self.currentPath.cost = lastWeight + self.owner.costs.getDouble(self.currentPath.heap.edge) - self.owner.costs.getDouble(spawn);
                    if (KShortestPaths.debug)
                        DebugLog.println("newPath.weight=" + (int) self.currentPath.cost);

                    // The clone goes into the queue; the template is rewritten for the next
                    // candidate.
                    self.heap.insert(self.currentPath.clone());
                    if (KShortestPaths.debug)
                        DebugLog.println("HEAPADD " + KShortestPaths.describeEdge(self.currentPath.heap.edge, self.owner.costs) + " count=" + self.heap.count);
                }

                if (node.right != null) {
                    if (KShortestPaths.debug)
                        DebugLog.println("from->right->arc=" + KShortestPaths.describeEdge(node.right.edge, self.owner.costs));

                    self.currentPath.heap = node.right;
                    self.currentPath.cost = lastWeight + self.owner.costs.getDouble(self.currentPath.heap.edge) - self.owner.costs.getDouble(spawn);
                    if (KShortestPaths.debug)
                        DebugLog.println("newPath.weight=" + (int) self.currentPath.cost);

                    self.heap.insert(self.currentPath.clone());
                    if (KShortestPaths.debug)
                        DebugLog.println("HEAPADD " + KShortestPaths.describeEdge(self.currentPath.heap.edge, self.owner.costs) + " count=" + self.heap.count);
                }

                if (node.sidetrackCount > 0) {
                    if (KShortestPaths.debug)
                        DebugLog.println("from->arcHeapSize=" + node.sidetrackCount);

                    self.currentPath.depth = 0;
                    self.currentPath.heap = node;
                    self.currentPath.cost = lastWeight + self.owner.costs.getDouble(self.currentPath.heap.sidetracks.items[0]) - self.owner.costs.getDouble(spawn);
                    self.heap.insert(self.currentPath.clone());
                    if (KShortestPaths.debug)
                        DebugLog.println("HEAPADD " + KShortestPaths.describeEdge((Edge) self.currentPath.heap.sidetracks.items[0], self.owner.costs) + " count=" + self.heap.count);
                }
            } else {
                // The sidetracks array is read as a binary heap: the entry at depth d has children
                // at 2d+1 and 2d+2, e.g. 1 and 2 for d 0. Each one replaces spawn, as above.
                spawn = (Edge) node.sidetracks.items[depth];
                if (KShortestPaths.debug) {
                    DebugLog.println("spawnVertex=" + KShortestPaths.describeEdge(spawn, self.owner.costs));
                }

                self.currentPath.heap = node;
                child = 2 * depth + 1;
                if (node.sidetrackCount > child) {
                    self.currentPath.depth = child;
                    self.currentPath.cost = lastWeight + self.owner.costs.getDouble(self.currentPath.heap.sidetracks.items[child]) - self.owner.costs.getDouble(spawn);
                    if (KShortestPaths.debug)
                        DebugLog.println("newPath.heapPos=" + self.currentPath.depth + "  from->arcHeap[iChild]=" + KShortestPaths.describeEdge((Edge) node.sidetracks.items[child], self.owner.costs));

                    self.heap.insert(self.currentPath.clone());
                    if (KShortestPaths.debug)
                        DebugLog.println("HEAPADD " + KShortestPaths.describeEdge((Edge) self.currentPath.heap.sidetracks.items[child], self.owner.costs) + " count=" + self.heap.count);

                    ++child;
                    if (node.sidetrackCount > child) {
                        self.currentPath.depth = child;
                        self.currentPath.cost = lastWeight + self.owner.costs.getDouble(self.currentPath.heap.sidetracks.items[child]) - self.owner.costs.getDouble(spawn);
                        if (KShortestPaths.debug)
                            DebugLog.println("newPath.heapPos=" + self.currentPath.depth + "  from->arcHeap[iChild]=" + KShortestPaths.describeEdge((Edge) node.sidetracks.items[child], self.owner.costs));

                        self.heap.insert(self.currentPath.clone());
                        if (KShortestPaths.debug)
                            DebugLog.println("HEAPADD " + KShortestPaths.describeEdge((Edge) self.currentPath.heap.sidetracks.items[child], self.owner.costs) + " count=" + self.heap.count);
                    }
                }
            }

            // Taking spawn as a detour and then another sidetrack after its head: the root of that
            // node's tree heap is added on top, 7 + 1 gives 8. A null heap means no sidetrack is
            // left past the head.
            if (self.owner.treeHeaps[spawn.target.index()] != null) {
                self.currentPath.depth = -1;
                self.currentPath.heap = self.owner.treeHeaps[spawn.target.index()];
                self.currentPath.cost = lastWeight + self.owner.costs.getDouble(self.currentPath.heap.edge);
                if (KShortestPaths.debug)
                    DebugLog.println("pathGraph[spawnVertex->dest]->arc" + KShortestPaths.describeEdge(self.currentPath.heap.edge, self.owner.costs) + " newPath.weight=" + (int) self.currentPath.cost);

                self.heap.insert(self.currentPath.clone());
                if (KShortestPaths.debug)
                    DebugLog.println("HEAPADD " + KShortestPaths.describeEdge(self.currentPath.heap.edge, self.owner.costs) + " count=" + self.heap.count);
            }

        }
    }

    @Override
    public final Object current() {
        return this.current;
    }

    /**
     * Forward-only cursor: retreat, moveToFirst, moveToLast and size all throw.
     */
    @Override
    public final void retreat() {
        throw new UnsupportedOperationException("prev() not supported");
    }

    @Override
    public final void moveToFirst() {
        throw new UnsupportedOperationException("toFirst() not supported");
    }

    @Override
    public final void moveToLast() {
        throw new UnsupportedOperationException("toLast() not supported");
    }

    @Override
    public final int size() {
        throw new UnsupportedOperationException("size() not supported");
    }


    /**
     * Ends with current set to the shortest path and pathsFound at 1, or with both unchanged when
     * source cannot reach target.
     */
    private void initialize() {
        this.current = null;
        this.treeArcs = Containers.fromObjects(new Edge[this.graph.nodes.size]);
        this.distances = Containers.fromDoubles(new double[this.graph.nodes.size]);
        // Reversing each edge lets the tree search start at target and still give distances toward
        // target; the loop at 276 restores the original directions.
        EdgeCursor cursor = this.graph.edges.cursor();
        while (cursor.hasCurrent()) {
            this.graph.reverseEdge(cursor.current());
            cursor.advance();
        }
        Graph graph = this.graph;
        Node2 target = this.target;
        PropertyReader edgeCosts = this.edgeCosts;
        NodeMap distances = this.distances;
        NodeMap treeArcs = this.treeArcs;

        NodeMap distancesArg = distances;
        PropertyReader edgeCostsArg = edgeCosts;
        Node2 targetArg = target;
        Graph graphArg = graph;
        {
            double[] weights = ShortestPaths.edgeWeights(graph, edgeCostsArg);
            double[] nodeDistances = new double[graphArg.nodes.size];
            Edge[] predecessors = new Edge[graphArg.nodes.size];
            ShortestPaths.dijkstraTree(graphArg, targetArg, true, weights, nodeDistances, predecessors);
            ShortestPaths.copyNodeValues(graphArg, nodeDistances, distancesArg);
            ShortestPaths.copyNodePredecessors(graphArg, predecessors, treeArcs);

        }

        EdgeCursor cursor2 = this.graph.edges.cursor();
        while (cursor2.hasCurrent()) {
            this.graph.reverseEdge(cursor2.current());
            cursor2.advance();
        }
        new LinkedNodeList();
        EdgeList path = new EdgeList();
        // A tree arc at source or source equal to target means target is reachable; otherwise no
        // path is ever produced.
        if (this.treeArcs.get(this.source) != null || this.source == this.target) {
            KShortestPaths.collectPathEdges(this.source, this.target, this.treeArcs, path);
            this.current = path;
            if (this.pathCount > 1) {
                owner.nodes = this.graph.nodeArray();
                owner.treeHeaps = new SidetrackNode[this.graph.nodes.size];
                owner.costs = Containers.flagsFromDoubles(new double[this.graph.edges.size]);
                owner.sidetracks = Containers.flagsFromBooleans(new boolean[this.graph.edges.size]);
                NodeIterator nodes = this.graph.nodes.cursor();

                while (nodes.hasCurrent()) {
                    Node2 vertex = nodes.node();
                    Edge treeArc = (Edge) this.treeArcs.get(vertex);

                    for (Edge edge = vertex.firstOut; edge != null; edge = edge.nextOut) {
                        // The tree arc and edges whose head cannot reach target are not
                        // sidetracks. Reduced cost is the edge cost minus the drop in distance to
                        // target: cost 5 with distances 7 and 4 gives 5 - 3 = 2 extra.
                        if (edge != treeArc && this.distances.getDouble(edge.target) < Double.MAX_VALUE) {
                            double reduced = this.edgeCosts.getDouble(edge) - (this.distances.getDouble(vertex) - this.distances.getDouble(edge.target));
                            owner.costs.set(edge, reduced);
                            owner.sidetracks.set(edge, true);
                            if (KShortestPaths.debug)
                                DebugLog.println("sidetrack: " + KShortestPaths.describeEdge(edge, owner.costs));
                        } else if (KShortestPaths.debug)
                            DebugLog.println("shortpath: " + KShortestPaths.describeEdge(edge, this.edgeCosts));
                    }

                    nodes.advance();
                }

                // Walking the tree outward from target over in-edges that are tree arcs handles
                // each node after the node its tree arc leads to, whose index goes to
                // buildSidetracksHeap (-1 for target).
                NodeQueue queue;
                (queue = new NodeQueue(this.graph.nodes.size)).enqueue(this.target);

                while (!queue.isEmpty()) {
                    Node2 vertex = queue.dequeue();
                    Edge treeArc = (Edge) this.treeArcs.get(vertex);

                    int parent;

                    if (treeArc == null) {
                        parent = -1;
                    } else {
                        parent = treeArc.target.index();
                    }
                    owner.buildSidetracksHeap(vertex.index(), parent);

                    for (Edge candidate = vertex.firstIn; candidate != null; candidate = candidate.nextIn) {
                        Node2 other = candidate.source;
                        if (this.treeArcs.get(other) == candidate) {
                            queue.enqueue(other);
                        }
                    }
                }

                // A null heap at source means no detour exists, so the queue stays null and only
                // the shortest path is returned.
                if (owner.treeHeaps[this.source.index()] != null) {
                    if (KShortestPaths.debug) {
                        for (int index = 0; index < owner.treeHeaps.length; ++index) {
                            DebugLog.println("tree for  node " + index);
                            owner.dumpTree(owner.treeHeaps[index], 0);
                        }
                    }

                    PathWeightComparator comparator = new PathWeightComparator(this);

                    this.results = new HeapEntry[this.pathCount + 1];
                    this.resultCount = 0;

                    this.currentPath = new HeapEntry();
                    // The first entry is the edge at the root of source's tree heap with no
                    // parent.
                    this.currentPath.cost = owner.costs.getDouble(owner.treeHeaps[this.source.index()].edge);
                    this.currentPath.depth = -1;
                    this.currentPath.heap = owner.treeHeaps[this.source.index()];
                    this.currentPath.parent = null;

                    // Each pop inserts at most four entries (left, right, array root, next heap),
                    // hence four per wanted path.
                    this.heap = new BinaryHeap(4 * (this.pathCount + 1), comparator);
                    this.heap.insert(this.currentPath.clone());

                    if (KShortestPaths.debug) {
                        DebugLog.println("HEAPADD " + KShortestPaths.describeEdge(this.currentPath.heap.edge, owner.costs) + " count=" + this.heap.count);
                    }
                }
            }

            // Counts the shortest path, so maxPaths also bounds it.
            this.pathsFound++;
        }
    }

    /**
     * Performs the same steps as advance, on this directly.
     */
    private void nextPath() {
        this.current = null;
        if (this.heap != null && this.heap.count != 0 && ++this.pathsFound <= this.maxPaths) {
            HeapEntry top = (HeapEntry) this.heap.items[0];
            EdgeList cutArcs = new EdgeList();

            if (KShortestPaths.debug)
                DebugLog.println("---------------------------------");

            if (KShortestPaths.debug)
                DebugLog.print("top->weight=" + (int) top.cost);

            Edge cut;

            if (top.depth == -1)
                cut = top.heap.edge;
            else
                cut = (Edge) top.heap.sidetracks.items[top.depth];

            cutArcs.addFirst(cut);

            if (KShortestPaths.debug)
                DebugLog.print("  cutArc=" + KShortestPaths.describeEdge(cut, this.owner.costs));

            HeapEntry parent;

            while ((parent = top.parent) != null) {
                if ((parent.depth != -1 || top.depth != 0 && top.heap != parent.heap.left && top.heap != parent.heap.right) && (parent.depth < 0 || top.depth == -1)) {
                    Edge nextCut;

                    if (parent.depth == -1)
                        nextCut = parent.heap.edge;
                    else
                        nextCut = (Edge) parent.heap.sidetracks.items[parent.depth];

                    cutArcs.addFirst(nextCut);
                    if (KShortestPaths.debug)
                        if (KShortestPaths.debug)
                            DebugLog.println("  cutArc=" + KShortestPaths.describeEdge(nextCut, this.edgeCosts));
                }
                top = parent;
            }

            if (KShortestPaths.debug)
                DebugLog.println("");

            EdgeList path = new EdgeList();
            Node2 vertex = this.source;

            EdgeCursor cursor = cutArcs.firstValue();
            while (cursor.hasCurrent()) {
                Edge arc = cursor.current();
                KShortestPaths.collectPathEdges(vertex, arc.source, this.treeArcs, path);
                vertex = arc.target;
                path.add(arc);
                cursor.advance();
            }

            KShortestPaths.collectPathEdges(vertex, this.target, this.treeArcs, path);
            this.current = path;
            if (this.results.length <= this.resultCount) {
                HeapEntry[] grown = new HeapEntry[this.results.length + Math.min(this.results.length, 1024)];

                System.arraycopy(this.results, 0, grown, 0, this.results.length);
                this.results = grown;
            }

            this.results[this.resultCount++] = this.currentPath.parent = (HeapEntry) this.heap.removeMin();
            if (KShortestPaths.debug)
                DebugLog.println("HEAPPOP   count=" + this.heap.count);

            int depth = this.currentPath.parent.depth;
            SidetrackNode node = this.currentPath.parent.heap;
            double lastWeight = this.currentPath.parent.cost;
            int child;

            if (KShortestPaths.debug)
                DebugLog.println("lastWeight = " + (int) lastWeight + " lastHeapPos=" + depth);

            Edge spawn;

            if (depth == -1) {
                spawn = node.edge;
                if (KShortestPaths.debug)
                    DebugLog.println("spawnVertex=" + KShortestPaths.describeEdge(spawn, this.owner.costs));

                this.currentPath.depth = -1;
                if (node.left != null) {
                    if (KShortestPaths.debug)
                        DebugLog.println("from->left->arc=" + KShortestPaths.describeEdge(node.left.edge, this.owner.costs));

                    this.currentPath.heap = node.left;
                    this.currentPath.cost = lastWeight + this.owner.costs.getDouble(this.currentPath.heap.edge) - this.owner.costs.getDouble(spawn);
                    if (KShortestPaths.debug)
                        DebugLog.println("newPath.weight=" + (int) this.currentPath.cost);

                    this.heap.insert(this.currentPath.clone());
                    if (KShortestPaths.debug)
                        DebugLog.println("HEAPADD " + KShortestPaths.describeEdge(this.currentPath.heap.edge, this.owner.costs) + " count=" + this.heap.count);
                }

                if (node.right != null) {
                    if (KShortestPaths.debug)
                        DebugLog.println("from->right->arc=" + KShortestPaths.describeEdge(node.right.edge, this.owner.costs));

                    this.currentPath.heap = node.right;
                    this.currentPath.cost = lastWeight + this.owner.costs.getDouble(this.currentPath.heap.edge) - this.owner.costs.getDouble(spawn);
                    if (KShortestPaths.debug)
                        DebugLog.println("newPath.weight=" + (int) this.currentPath.cost);

                    this.heap.insert(this.currentPath.clone());
                    if (KShortestPaths.debug)
                        DebugLog.println("HEAPADD " + KShortestPaths.describeEdge(this.currentPath.heap.edge, this.owner.costs) + " count=" + this.heap.count);
                }

                if (node.sidetrackCount > 0) {
                    if (KShortestPaths.debug)
                        DebugLog.println("from->arcHeapSize=" + node.sidetrackCount);

                    this.currentPath.depth = 0;
                    this.currentPath.heap = node;
                    this.currentPath.cost = lastWeight + this.owner.costs.getDouble(this.currentPath.heap.sidetracks.items[0]) - this.owner.costs.getDouble(spawn);
                    this.heap.insert(this.currentPath.clone());
                    if (KShortestPaths.debug)
                        DebugLog.println("HEAPADD " + KShortestPaths.describeEdge((Edge) this.currentPath.heap.sidetracks.items[0], this.owner.costs) + " count=" + this.heap.count);
                }
            } else {
                spawn = (Edge) node.sidetracks.items[depth];
                if (KShortestPaths.debug) {
                    DebugLog.println("spawnVertex=" + KShortestPaths.describeEdge(spawn, this.owner.costs));
                }

                this.currentPath.heap = node;
                child = 2 * depth + 1;
                if (node.sidetrackCount > child) {
                    this.currentPath.depth = child;
                    this.currentPath.cost = lastWeight + this.owner.costs.getDouble(this.currentPath.heap.sidetracks.items[child]) - this.owner.costs.getDouble(spawn);
                    if (KShortestPaths.debug)
                        DebugLog.println("newPath.heapPos=" + this.currentPath.depth + "  from->arcHeap[iChild]=" + KShortestPaths.describeEdge((Edge) node.sidetracks.items[child], this.owner.costs));

                    this.heap.insert(this.currentPath.clone());
                    if (KShortestPaths.debug)
                        DebugLog.println("HEAPADD " + KShortestPaths.describeEdge((Edge) this.currentPath.heap.sidetracks.items[child], this.owner.costs) + " count=" + this.heap.count);

                    ++child;
                    if (node.sidetrackCount > child) {
                        this.currentPath.depth = child;
                        this.currentPath.cost = lastWeight + this.owner.costs.getDouble(this.currentPath.heap.sidetracks.items[child]) - this.owner.costs.getDouble(spawn);
                        if (KShortestPaths.debug)
                            DebugLog.println("newPath.heapPos=" + this.currentPath.depth + "  from->arcHeap[iChild]=" + KShortestPaths.describeEdge((Edge) node.sidetracks.items[child], this.owner.costs));

                        this.heap.insert(this.currentPath.clone());
                        if (KShortestPaths.debug)
                            DebugLog.println("HEAPADD " + KShortestPaths.describeEdge((Edge) this.currentPath.heap.sidetracks.items[child], this.owner.costs) + " count=" + this.heap.count);
                    }
                }
            }

            if (this.owner.treeHeaps[spawn.target.index()] != null) {
                this.currentPath.depth = -1;
                this.currentPath.heap = this.owner.treeHeaps[spawn.target.index()];
                this.currentPath.cost = lastWeight + this.owner.costs.getDouble(this.currentPath.heap.edge);
                if (KShortestPaths.debug)
                    DebugLog.println("pathGraph[spawnVertex->dest]->arc" + KShortestPaths.describeEdge(this.currentPath.heap.edge, this.owner.costs) + " newPath.weight=" + (int) this.currentPath.cost);

                this.heap.insert(this.currentPath.clone());
                if (KShortestPaths.debug)
                    DebugLog.println("HEAPADD " + KShortestPaths.describeEdge(this.currentPath.heap.edge, this.owner.costs) + " count=" + this.heap.count);
            }

        }
    }


}
