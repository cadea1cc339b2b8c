/*
 * Computes shortest paths on a Graph whose nodes and edges carry dense indices, which serve as
 * positions in plain distance, weight and predecessor arrays. The core routines fill
 * caller-supplied arrays: breadth-first search, relaxation in a given order, Dijkstra with an
 * indexed heap, bidirectional Dijkstra, and FIFO label correcting. The wrappers whose names end in
 * "Into" read edge weights through a PropertyReader, run a core, and copy its arrays into
 * NodeMaps. chooseShortestPathsTree picks a core from the graph and its weights, and the Johnson
 * and disjoint-pair routines call cores after temporarily adding, reversing or removing edges,
 * which they undo before returning. In undirected mode every core also walks in-edges backwards,
 * and each predecessor entry is read back to a path with edge.opposite.
 */
package fentaro;

public final class ShortestPaths {
    
    /**
     * Every member is static, and the private constructor prevents instances.
     */
    private ShortestPaths() {
    }
    
    /**
     * Gives hop counts from the source, or +infinity for unreached nodes. The predecessor array is
     * allocated here and then dropped, so dist must have at least nodes.count entries.
     */
    public static void bfsDistances(Graph graph, Node2 source, boolean directed, double[] dist) {
        bfsTree(graph, source, directed, dist, new Edge[graph.nodes.count]);
    }
    
    /**
     * A null predecessor doubles as the unvisited flag, so each node is enqueued at most once and
     * gets its hop count when it is first found. Example: with edges s->a and a->b, dist ends as
     * s=0, a=1, b=2, and pred[b] is the a->b edge.
     */
    private static void bfsTree(Graph graph, Node2 source, boolean directed, double[] dist, Edge[] pred) {
        int nodeCount = graph.nodes.count;
        // A node enters the queue only after its predecessor is set, so at most nodeCount nodes
        // are ever added.
        FifoQueue queue = new FifoQueue(nodeCount + 1);
        for (int i = 0; i < nodeCount; i++) {
            pred[i] = null;
            dist[i] = Double.POSITIVE_INFINITY;
        }
        dist[source.index()] = 0.0;
        // The sentinel makes the source look visited, so an edge leading back into it cannot
        // enqueue it again.
        pred[source.index()] = graph.sentinelEdge();
        queue.add(source);
        while (!queue.isEmpty()) {
            Node2 node = (Node2) queue.poll();
            // Every node found from this one is exactly one hop further, so the value is computed
            // once per dequeued node.
            double d = dist[node.index()] + 1.0;
            for (Edge edge = node.firstOut; edge != null; edge = edge.nextOut) {
                int idx = edge.target.index();
                if (pred[idx] == null) {
                    pred[idx] = edge;
                    dist[idx] = d;
                    queue.add(edge.target);
                }
            }
            // In undirected mode, in-edges are followed from target to source, so edge direction
            // is ignored.
            if (!directed) {
                for (Edge inEdge = node.firstIn; inEdge != null; inEdge = inEdge.nextIn) {
                    int idx = inEdge.source.index();
                    if (pred[idx] == null) {
                        pred[idx] = inEdge;
                        dist[idx] = d;
                        queue.add(inEdge.source);
                    }
                }
            }
        }
        // Clearing the sentinel lets path walks stop at the source, which is the only reached node
        // with a null predecessor.
        pred[source.index()] = null;
    }
    
    /**
     * Runs the BFS into scratch arrays and copies each node's hop count and reaching edge into the
     * two maps.
     */
    private static void bfsResults(Graph graph, Node2 source, boolean directed, NodeMap distMap, NodeMap predMap) {
        double[] distances = new double[graph.nodes.count];
        Edge[] preds = new Edge[graph.nodes.count];
        bfsTree(graph, source, directed, distances, preds);
        copyNodeValues(graph, distances, distMap);
        copyNodePredecessors(graph, preds, predMap);
    }
    
    /**
     * Keeps only the distances, because the predecessor array is local.
     */
    private static boolean dagShortestPaths(Graph graph, Node2 source, double[] weights, double[] dist) {
        return dagShortestPathsTree(graph, source, weights, dist, new Edge[graph.nodes.count]);
    }
    
    /**
     * Relaxes out-edges in the order given by CycleChecker.assignOrder and returns false, with
     * dist and pred untouched, when that call fails. If the order puts every edge's source before
     * its target, each node's label is final by the time its turn comes. Negative weights are
     * allowed, and the directed flag is not used.
     */
    private static boolean dagShortestPathsTree(Graph graph, Node2 source, double[] weights, double[] dist, Edge[] pred) {
        int nodeCount;
        int[] order = new int[nodeCount = graph.nodes.count];
        // This returns before the initialization loop, so on failure the arrays keep whatever they
        // held before.
        if (!CycleChecker.assignOrder(graph, order)) {
            return false;
        }
        Node2[] nodesByOrder = new Node2[nodeCount];
        NodeIterator it = graph.nodes.iterator();
        while (it.hasCurrent()) {
            Node2 node = it.current();
            // order maps a node index to its position, and this inverts it into a position-to-node
            // table.
            nodesByOrder[order[node.index()]] = node;
            it.advance();
        }
        for (int i = 0; i < nodeCount; i++) {
            dist[i] = Double.POSITIVE_INFINITY;
            pred[i] = null;
        }
        dist[source.index()] = 0.0;
        // The sentinel marks the source as reached for the test below. When there are no edges,
        // the source has nothing to relax, so null does no harm.
        pred[source.index()] = graph.edges.count == 0 ? null : graph.sentinelEdge();
        for (int i = 0; i < nodeCount; i++) {
            Node2 node;
            int idx = (node = nodesByOrder[i]).index();
            // A node without a predecessor was never reached, and skipping it keeps +infinity from
            // spreading.
            if (pred[idx] != null) {
                double nodeDist = dist[idx];
                for (Edge edge = node.firstOut; edge != null; edge = edge.nextOut) {
                    int arcIdx = edge.index();
                    int tIdx = edge.target.index();
                    // An edge is taken on first reach or on a strict improvement. Example:
                    // dist[u]=2, weight -1, dist[v]=4 gives dist[v]=1 and pred[v]=this edge.
                    if (pred[tIdx] == null || nodeDist + weights[arcIdx] < dist[tIdx]) {
                        pred[tIdx] = edge;
                        dist[tIdx] = nodeDist + weights[arcIdx];
                    }
                }
            }
        }
        // Restores the rule that the source has a null predecessor.
        pred[source.index()] = null;
        return true;
    }
    
    /**
     * Copies the maps even when ordering failed. In that case the fresh arrays still hold zeros
     * and nulls.
     */
    private static boolean dagShortestPathsInto(Graph graph, Node2 source, PropertyReader reader, NodeMap distMap, NodeMap predMap) {
        double[] weights = edgeWeights(graph, reader);
        double[] dist = new double[graph.nodes.count];
        Edge[] preds = new Edge[graph.nodes.count];
        boolean ok = dagShortestPathsTree(graph, source, weights, dist, preds);
        copyNodeValues(graph, dist, distMap);
        copyNodePredecessors(graph, preds, predMap);
        return ok;
    }
    
    /**
     * Discards predecessors and keeps only distances.
     */
    private static void dijkstra(Graph graph, Node2 source, boolean directed, double[] weights, double[] dist) {
        dijkstraTree(graph, source, directed, weights, dist, new Edge[graph.nodes.count]);
    }
    
    /**
     * Grows a shortest-path tree by repeatedly removing the node with the smallest key from the
     * indexed heap. A null predecessor means "not yet discovered". The source also keeps a null
     * predecessor, so it is excluded by identity in the tests below.
     */
    public static void dijkstraTree(Graph graph, Node2 source, boolean directed, double[] weights, double[] dist, Edge[] pred) {
        // A new heap is built for every call, so calls do not share queue state.
        DoubleKeyQueue pq = new DoubleIndexedQueue(graph);
        int nodeCount = graph.nodes.count;
        for (int i = 0; i < nodeCount; i++) {
            pred[i] = null;
            dist[i] = Double.POSITIVE_INFINITY;
        }
        dist[source.index()] = 0.0;
        pq.insert(source, 0.0);
        while (!pq.isEmpty()) {
            Node2 node;
            // The removed node's label is read from dist, which is kept equal to its key through
            // every insert and decreaseKey.
            double d = dist[(node = pq.removeMin()).index()];
            for (Edge edge = node.firstOut; edge != null; edge = edge.nextOut) {
                Node2 target;
                int idx = (target = edge.target).index();
                double d2 = d + weights[edge.index()];
                // First discovery inserts the node with its tentative distance, and later edges
                // can only lower that distance through decreaseKey.
                if (pred[idx] == null && target != source) {
                    dist[idx] = d2;
                    pq.insert(target, d2);
                } else {
                    // Only a strictly shorter distance replaces the label, so on ties the earlier
                    // edge stays as predecessor.
                    if (!(d2 < dist[idx])) {
                        continue;
                    }
                    dist[idx] = d2;
                    pq.decreaseKey(target, d2);
                }
                // Reached after either an insert or a decrease, so the predecessor always matches
                // the stored distance.
                pred[idx] = edge;
            }
            // The undirected case repeats the relaxation over in-edges, reaching each edge's
            // source from its target.
            if (!directed) {
                for (Edge inEdge = node.firstIn; inEdge != null; inEdge = inEdge.nextIn) {
                    Node2 neighbor;
                    int idx = (neighbor = inEdge.source).index();
                    double d2 = d + weights[inEdge.index()];
                    if (pred[idx] == null && neighbor != source) {
                        dist[idx] = d2;
                        pq.insert(neighbor, d2);
                    } else {
                        if (!(d2 < dist[idx])) {
                            continue;
                        }
                        dist[idx] = d2;
                        pq.decreaseKey(neighbor, d2);
                    }
                    pred[idx] = inEdge;
                }
            }
        }
    }
    
    /**
     * Always searches along edge direction.
     */
    private static void dijkstraInto(Graph graph, Node2 source, PropertyReader reader, NodeMap distMap, NodeMap predMap) {
        double[] weights = edgeWeights(graph, reader);
        double[] dist = new double[graph.nodes.count];
        Edge[] preds = new Edge[graph.nodes.count];
        dijkstraTree(graph, source, true, weights, dist, preds);
        copyNodeValues(graph, dist, distMap);
        copyNodePredecessors(graph, preds, predMap);
    }
    
    /**
     * Uses the bidirectional search along edge directions and returns +infinity when the target is
     * unreachable. Otherwise preds holds a chain from the target back to the source that pathEdges
     * can read.
     */
    public static double shortestPathLength(Graph graph, Node2 source, Node2 target, double[] weights, Edge[] preds) {
        return bidirectionalDijkstra(graph, source, target, true, weights, preds);
    }
    
    /**
     * The list runs from the target back toward the source, and it is empty when the target is
     * unreachable.
     */
    public static EdgeList shortestPathEdges(Graph graph, Node2 source, Node2 target, double[] weights) {
        Edge[] preds = new Edge[graph.nodes.count];
        if (shortestPathLength(graph, source, target, weights, preds) != Double.POSITIVE_INFINITY) {
            return pathEdges(target, preds);
        }
        return new EdgeList();
    }
    
    /**
     * Reads the weight of every edge through the reader, then delegates.
     */
    public static EdgeList shortestPathEdgesWeighted(Graph graph, Node2 source, Node2 target, PropertyReader reader) {
        return shortestPathEdges(graph, source, target, edgeWeights(graph, reader));
    }
    
    /**
     * Copies the combined predecessor array into predMap and returns the meeting distance or
     * +infinity.
     */
    private static double bidirectionalInto(Graph graph, Node2 source, Node2 target, boolean directed, PropertyReader reader, NodeMap predMap) {
        double[] weights = edgeWeights(graph, reader);
        Edge[] preds = new Edge[graph.nodes.count];
        double best = bidirectionalDijkstra(graph, source, target, directed, weights, preds);
        copyNodePredecessors(graph, preds, predMap);
        return best;
    }
    
    // Runs one search from the source and one from the target, alternating sides, until they meet.
    private static double bidirectionalDijkstra(Graph graph, Node2 source, Node2 target, boolean directed, double[] weights, Edge[] preds) {
        // Index 0 of ends, sideDist, sidePreds and queues belongs to the search from the source,
        // and index 1 to the search from the target.
        Node2[] ends;
        (ends = new Node2[2])[0] = source;
        ends[1] = target;
        double[][] sideDist = new double[2][graph.nodes.count];
        Edge[][] sidePreds = new Edge[2][graph.nodes.count];
        DoubleKeyQueue[] queues;
        (queues = new DoubleKeyQueue[2])[0] = new DoubleIndexedQueue(graph);
        queues[1] = new DoubleIndexedQueue(graph);
        queues[0].insert(ends[0], 0.0);
        queues[1].insert(ends[1], 0.0);
        // While different is 1, no meeting has been recorded, so the first meeting sets best
        // unconditionally. When source equals target, best is already the correct 0.
        int different = (source != target ? 1 : 0);
        double best = 0.0;
        // Each round of the side loop removes at most one node from each queue, so the two
        // searches advance in turns.
        while (!queues[0].isEmpty() || !queues[1].isEmpty()) {
            sideLoop:
            for (int side = 0; side < 2; ++side) {
                if (!queues[side].isEmpty()) {
                    Node2 cur;
                    // The removed node counts as reached by the other side if it is that side's
                    // end or has a predecessor there. A node still queued on the other side has no
                    // final label yet.
                    int curIdx = (cur = queues[side].removeMin()).index();
                    // Keep expanding unless the node is settled by both searches on the best meeting distance.
                    if (cur != ends[1 - side] && sidePreds[1 - side][curIdx] == null || queues[1 - side].contains(cur)
                            || sideDist[0][curIdx] + sideDist[1][curIdx] != best) {
                        // A small state machine walks the adjacency lists. Phase 0 switches to the
                        // in-edge list and sets reversed, and phase 1 relaxes the current arc.
                        // reversed selects whether nextIn or nextOut is followed.
                        int reversed = 0;
                        Edge arc = null;
                        int phase;
                        // Undirected searches scan out-edges and then in-edges, starting with
                        // in-edges when there are no out-edges. In directed mode, side 0 follows
                        // out-edges and side 1 follows in-edges, so the target side runs against
                        // edge direction.
                        if (!directed) {
                            if ((arc = cur.firstOut) == null) {
                                phase = 0;
                            }
                            else {
                                phase = 1;
                            }
                        }
                        else if (side == 0) {
                            arc = cur.firstOut;
                            phase = 1;
                        }
                        else {
                            phase = 0;
                        }
                        while (true) {
                            switch (phase) {
                                case 0: {
                                    arc = cur.firstIn;
                                    reversed = 1;
                                    phase = 1;
                                    continue;
                                }
                                case 1: {
                                    // A null arc means both lists are done, and control moves on
                                    // to the other side. This is the only way an expansion ends.
                                    if (arc == null) {
                                        continue sideLoop;
                                    }
                                    int arcIdx = arc.index();
                                    Node2 next;
                                    // opposite returns the far endpoint whichever direction the
                                    // arc is used in.
                                    int nIdx = (next = arc.opposite(cur)).index();
                                    double nd = sideDist[side][curIdx] + weights[arcIdx];
                                    // First discovery is handled as in dijkstraTree. The side's
                                    // own end is excluded because its predecessor stays null.
                                    if (sidePreds[side][nIdx] == null && next != ends[side]) {
                                        sideDist[side][nIdx] = nd;
                                        queues[side].insert(next, nd);
                                    }
                                    else {
                                        // With no improvement, this advances the arc and chooses
                                        // the next phase by the same rule as the assignment after
                                        // the relaxation.
                                        if (!(nd < sideDist[side][nIdx])) {
                                            arc = ((reversed != 0) ? arc.nextIn : arc.nextOut);
                                            if (arc != null) {
                                                phase = 1;
                                                continue;
                                            }
                                            if (!directed && reversed == 0) {
                                                phase = 0;
                                                continue;
                                            }
                                            phase = 1;
                                            continue;
                                        }
                                        else {
                                            queues[side].decreaseKey(next, nd);
                                            sideDist[side][nIdx] = nd;
                                        }
                                    }
                                    // The predecessor is recorded only when the arc inserted the
                                    // node or lowered its distance.
                                    sidePreds[side][nIdx] = arc;
                                    // The node is labelled by both searches, so its two distances
                                    // form a candidate route length.
                                    if (next == ends[1 - side] || sidePreds[1 - side][nIdx] != null) {
                                        // Example: the first meeting with sideDist[0]=3 and
                                        // sideDist[1]=4 sets best=7, and a later meeting with sums
                                        // 2+4 lowers it to 6.
                                        if (different != 0 || sideDist[0][nIdx] + sideDist[1][nIdx] < best) {
                                            different = 0;
                                            best = sideDist[0][nIdx] + sideDist[1][nIdx];
                                        }
                                    }
                                    // The search stays in phase 1 while arcs remain. An undirected
                                    // scan of out-edges then moves to phase 0 to begin the
                                    // in-edges.
                                    phase = ((arc = ((reversed != 0) ? arc.nextIn : arc.nextOut)) != null) ? 1 : (directed ? 1 : ((reversed == 0) ? 0 : 1));
                                    continue;
                                }
                            }
                        }
                    }
                    // The node failed the expansion test, so the searches are finished.
                    // Predecessors from the source side are copied into preds, walking from this
                    // node back to the source.
                    Node2 walk = cur;
                    int walkIdx = cur.index();
                    while (walk != source) {
                        preds[walkIdx] = sidePreds[0][walkIdx];
                        walkIdx = (walk = preds[walkIdx].opposite(walk)).index();
                    }
                    // The target-side chain runs the other way, so each of its edges is stored at
                    // its far node. Example: with a chain cur–x–target, preds[x]=edge(cur,x) and
                    // preds[target]=edge(x,target), so every entry points back toward the source.
                    Node2 back = cur;
                    int backIdx = cur.index();
                    Edge backEdge;
                    while ((backEdge = sidePreds[1][backIdx]) != null) {
                        backIdx = (back = backEdge.opposite(back)).index();
                        preds[backIdx] = backEdge;
                    }
                    return best;
                }
            }
        }
        // Both queues emptied without a return. Only the target's entry is cleared, which is
        // enough for a walk from the target to yield nothing.
        preds[ends[1].index()] = null;
        return Double.POSITIVE_INFINITY;
    }

    /**
     * Returns whether the check passed and drops the predecessors.
     */
    private static boolean checkNoNegativeCycle(Graph graph, Node2 source, boolean directed, double[] weights, double[] dist) {
        return checkNoNegativeCycleTree(graph, source, directed, weights, dist, new Edge[graph.nodes.count]);
    }

    /**
     * Runs FIFO label correcting in passes separated by null markers. It returns true as soon as a
     * pass changes no label. If labels still change after nodeCount passes, it returns false,
     * after first rewriting some predecessors (see below). Negative weights are allowed.
     */
    private static boolean checkNoNegativeCycleTree(Graph graph, Node2 source, boolean directed, double[] weights, double[] dist, Edge[] preds) {
        boolean[] visited;
        int nodeCount = graph.nodes.count;
        int processed = 0;
        FifoQueue queue = new FifoQueue(nodeCount + 1);
        // inQueue keeps a node from being queued twice, so each pass holds each node at most once.
        boolean[] inQueue = new boolean[nodeCount];
        for (int i = 0; i < nodeCount; ++i) {
            preds[i] = null;
            dist[i] = Double.POSITIVE_INFINITY;
        }
        dist[source.index()] = 0.0;
        queue.add(source);
        inQueue[source.index()] = true;
        // null separates the passes over the queue
        queue.add(null);
        // processed counts finished passes, and the loop allows at most nodeCount of them.
        while (processed < nodeCount) {
            Node2 node;
            if ((node = (Node2) queue.poll()) == null) {
                ++processed;
                // The separator was just taken and nothing follows it, so the last pass relabelled
                // nothing and the labels are final.
                if (queue.isEmpty()) {
                    return true;
                }
                queue.add(null);
                continue;
            }
            int idx = node.index();
            // The flag is cleared before relaxing, so a later improvement to this node queues it
            // again.
            inQueue[idx] = false;
            double base = dist[idx];
            for (Edge edge = node.firstOut; edge != null; edge = edge.nextOut) {
                Node2 target;
                int tIdx = (target = edge.target).index();
                double cand = base + weights[edge.index()];
                // An edge is taken on first reach of a node other than the source, or on a strict
                // improvement. The source starts at 0, so it changes only if some walk back to it
                // costs less than 0.
                if (preds[tIdx] == null && target != source || cand < dist[tIdx]) {
                    dist[tIdx] = cand;
                    preds[tIdx] = edge;
                    if (!inQueue[tIdx]) {
                        queue.add(target);
                        inQueue[tIdx] = true;
                    }
                }
            }
            if (!directed) {
                for (Edge inEdge = node.firstIn; inEdge != null; inEdge = inEdge.nextIn) {
                    Node2 from;
                    int fIdx = (from = inEdge.source).index();
                    double cand = base + weights[inEdge.index()];
                    // This is the same rule as for out-edges, written as an early continue.
                    if (preds[fIdx] != null || from == source) {
                        if (!(cand < dist[fIdx])) {
                            continue;
                        }
                    }
                    dist[fIdx] = cand;
                    preds[fIdx] = inEdge;
                    if (inQueue[fIdx]) {
                        continue;
                    }
                    queue.add(from);
                    inQueue[fIdx] = true;
                }
            }
        }
        // A predecessor on the source means its label dropped below 0 through a closed walk with
        // negative total, and the method returns at once.
        if (preds[source.index()] != null) {
            return false;
        }
        // changedFlags marks each edge that is not the recorded predecessor of its target (and,
        // when undirected, not the predecessor of its source either). Together with the cleared
        // reachFlags, it is handed to BiconnectedUtil.markReachable starting at the source.
        boolean[] reachFlags = new boolean[graph.nodes.count];
        boolean[] changedFlags = new boolean[graph.edges.count];
        EdgeCursor targetPredCursor = graph.edges.iterator();
        while (targetPredCursor.hasCurrent()) {
            Edge e1;
            if ((e1 = targetPredCursor.current()) != preds[e1.target.index()]) {
                changedFlags[e1.index()] = true;
            }
            targetPredCursor.advance();
        }
        if (!directed) {
            EdgeCursor sourcePredCursor = graph.edges.iterator();
            while (sourcePredCursor.hasCurrent()) {
                Edge e2;
                if ((e2 = sourcePredCursor.current()) != preds[e2.source.index()]) {
                    changedFlags[e2.index()] = true;
                }
                sourcePredCursor.advance();
            }
        }
        final boolean[] reachAlias = reachFlags;
        final boolean[] changedAlias = changedFlags;
        final boolean directedAlias = directed;
        final Node2 root = source;
        for (int i1 = 0; i1 < reachAlias.length; ++i1) {
            reachAlias[i1] = false;
        }
        BiconnectedUtil.markReachable(root, directedAlias, changedAlias, reachAlias);
        visited = new boolean[graph.nodes.count];
        NodeIterator nodeIt = graph.nodes.iterator();
        while (nodeIt.hasCurrent()) {
            Node2 n;
            int idx = (n = nodeIt.current()).index();
            // Nodes still flagged in inQueue were relabelled in the last pass. A depth-first walk
            // from each one overwrites the predecessors of nodes set in reachFlags, and the shared
            // visited array keeps any node from being walked twice.
            if (inQueue[idx] && !visited[idx]) {
                markReachable(graph, n, directed, reachFlags, visited, preds);
            }
            nodeIt.advance();
        }
        // Every path that reaches this point reports failure.
        return false;
    }
    
    /**
     * Always copies both maps, even when the check failed.
     */
    private static boolean labelCorrectingInto(Graph graph, Node2 source, boolean directed, PropertyReader reader, NodeMap distMap, NodeMap predMap) {
        double[] weights = edgeWeights(graph, reader);
        double[] dist = new double[graph.nodes.count];
        Edge[] preds = new Edge[graph.nodes.count];
        boolean ok = checkNoNegativeCycleTree(graph, source, directed, weights, dist, preds);
        copyNodeValues(graph, dist, distMap);
        copyNodePredecessors(graph, preds, predMap);
        return ok;
    }
    
    /**
     * A recursive depth-first walk, so stack depth grows with the longest chain it follows. A node
     * in inSet gets the edge by which the walk first reaches it as its predecessor, and other
     * nodes are only marked visited.
     */
    private static void markReachable(Graph graph, Node2 node, boolean directed, boolean[] inSet, boolean[] visited, Edge[] preds) {
        visited[node.index()] = true;
        for (Edge edge = node.firstOut; edge != null; edge = edge.nextOut) {
            Node2 next;
            int idx = (next = edge.target).index();
            if (!visited[idx]) {
                if (inSet[idx]) {
                    preds[idx] = edge;
                }
                markReachable(graph, next, directed, inSet, visited, preds);
            }
        }
        if (!directed) {
            for (Edge inEdge = node.firstIn; inEdge != null; inEdge = inEdge.nextIn) {
                Node2 prev;
                int idx = (prev = inEdge.source).index();
                if (!visited[idx]) {
                    if (inSet[idx]) {
                        preds[idx] = inEdge;
                    }
                    markReachable(graph, prev, directed, inSet, visited, preds);
                }
            }
        }
    }
    
    /**
     * Keeps only the distances.
     */
    private static boolean chooseShortestPaths(Graph graph, Node2 source, boolean directed, double[] weights, double[] dist) {
        return chooseShortestPathsTree(graph, source, directed, weights, dist, new Edge[graph.nodes.count]);
    }
    
    /**
     * Tries the cheapest applicable core first: ordered relaxation (directed only), then Dijkstra
     * when no weight is negative, then label correcting. Only the last can return false. If
     * ordering fails, its arrays are left untouched, and the next core initializes them itself.
     */
    private static boolean chooseShortestPathsTree(Graph graph, Node2 source, boolean directed, double[] weights, double[] dist, Edge[] preds) {
        if (directed && dagShortestPathsTree(graph, source, weights, dist, preds)) {
            return true;
        }
        int nonNegative = 1;
        EdgeCursor cursor = graph.edges.iterator();
        while (cursor.hasCurrent()) {
            // One negative weight rules out Dijkstra. Example: weights {2, -1, 3} stop the scan at
            // the second edge.
            if (weights[cursor.current().index()] < 0.0) {
                nonNegative = 0;
                break;
            }
            cursor.advance();
        }
        if (nonNegative != 0) {
            // Dijkstra has no failure case here, so the method reports success.
            dijkstraTree(graph, source, directed, weights, dist, preds);
            return true;
        }
        return checkNoNegativeCycleTree(graph, source, directed, weights, dist, preds);
    }
    
    /**
     * The search is always directed.
     */
    private static boolean chooseShortestPathsInto(Graph graph, Node2 source, PropertyReader reader, NodeMap distMap, NodeMap predMap) {
        double[] weights = edgeWeights(graph, reader);
        double[] dist = new double[graph.nodes.count];
        Edge[] preds = new Edge[graph.nodes.count];
        boolean ok = chooseShortestPathsTree(graph, source, true, weights, dist, preds);
        copyNodeValues(graph, dist, distMap);
        copyNodePredecessors(graph, preds, predMap);
        return ok;
    }
    
    // Reweights the edges with potentials from a temporary root node, then runs Dijkstra from every node.
    public static boolean johnsonReweight(Graph graph, boolean directed, double[] weights, double[][] matrix) {
        // Distances from the temporary root become potentials. Making each edge's reduced weight
        // p(u)+w-p(v) non-negative lets Dijkstra run on graphs with negative edges. matrix needs a
        // row for every node index, and each row needs nodes.count entries.
        double[] potential;
        double[] w2;
        double tInPotential;
        int arcIdx, edgeCount = graph.edges.count;
        // This changes the caller's graph: one new node and an edge from it to every other node.
        // Both are removed below before the method returns.
        Node2 root = graph.createNode();
        EdgeList added = new EdgeList();
        NodeIterator nodeIt = graph.nodes.iterator();
        while (nodeIt.hasCurrent()) {
            Node2 node;
            if ((node = nodeIt.current()) != root) {
                added.append(graph.addEdge(root, node));
            }
            nodeIt.advance();
        }
        // w2 is sized for the enlarged edge count. Only the first edgeCount entries are copied, so
        // any edge with a higher index reads 0.0.
        w2 = new double[graph.edges.count];
        potential = new double[graph.nodes.count];
        Edge[] preds = new Edge[graph.nodes.count];
        System.arraycopy(weights, 0, w2, 0, edgeCount);
        int failed = (checkNoNegativeCycleTree(graph, root, directed, w2, potential, preds) ? 0 : 1);
        // The graph is restored before the failure check, so both outcomes leave the caller's
        // graph with the nodes and edges it had at the start.
        while (!added.isEmpty()) {
            graph.removeEdge((Edge) added.pollFirst());
        }
        graph.removeNode(root);
        if (failed != 0) {
            return false;
        }
        EdgeCursor cursor = graph.edges.iterator();
        while (cursor.hasCurrent()) {
            Edge e;
            arcIdx = (e = cursor.current()).index();
            // Example: w(u,v)=-2, p(u)=0, p(v)=-2 gives 0 + (-2) - (-2) = 0.
            w2[arcIdx] = potential[e.source.index()] + weights[arcIdx] - potential[e.target.index()];
            cursor.advance();
        }
        NodeIterator sourceIt = graph.nodes.iterator();
        while (sourceIt.hasCurrent()) {
            // One Dijkstra run per node writes that node's row. preds is reused as scratch, so its
            // contents afterwards belong only to the last run.
            dijkstraTree(graph, sourceIt.current(), directed, w2, matrix[sourceIt.current().index()], preds);
            sourceIt.advance();
        }
        // Converts reduced distances back: matrix[i][j] += p(j) - p(i). Example: reduced 0 with
        // p(u)=0 and p(v)=-2 gives 0 + (-2) - 0 = -2. Unreachable entries stay +infinity, since
        // adding a finite value does not change infinity.
        int min = Math.min(graph.nodes.count, matrix.length);
        for (int i1 = 0; i1 < min; ++i1) {
            double d = potential[i1];
            int columnCount = Math.min(graph.nodes.count, potential.length);
            for (int i2 = 0; i2 < columnCount; ++i2) {
                tInPotential = potential[i2];
                matrix[i1][i2] += tInPotential - d;
            }
        }
        return true;
    }
    
    private static void enumerateTightEdges(Graph graph, Node2 source, Node2 target, boolean directed, PropertyStore labels) {
        // Flags in labels every edge that climbs exactly one rank on a chain ending at the target,
        // with ranks produced by NodeRanker.rank from the source. Nodes reached backwards are
        // marked so that their own rank-climbing in-edges are taken next.
        NodeMap ranks = Containers.fromInts(new int[graph.nodes.count]);
        NodeMap marked = Containers.fromBooleans(new boolean[graph.nodes.count]);
        NodeList[] layers = NodeRanker.rank(graph, new NodeList(source), directed, ranks);
        int targetRank = ranks.getInt(target);
        // Starts at the target itself: an in-edge qualifies when its source's rank is exactly one
        // below the target's.
        for (Edge inEdge = target.firstIn; inEdge != null; inEdge = inEdge.nextIn) {
            if (ranks.getInt(inEdge.source) + 1 == ranks.getInt(inEdge.target)) {
                labels.put(inEdge, true);
                marked.put(inEdge.source, true);
            }
        }
        // In undirected mode, an out-edge of the target counts in reverse, with its target one
        // rank below.
        if (!directed) {
            for (Edge outEdge = target.firstOut; outEdge != null; outEdge = outEdge.nextOut) {
                if (ranks.getInt(outEdge.target) + 1 == ranks.getInt(outEdge.source)) {
                    labels.put(outEdge, true);
                    marked.put(outEdge.target, true);
                }
            }
        }
        // Goes down the layers from just below the target. The loop stops before layer 0, so nodes
        // in that layer are never expanded.
        for (int i = targetRank - 1; i > 0; --i) {
            NodeIterator layerIt = layers[i].cursor();
            while (layerIt.hasCurrent()) {
                if (marked.isSet(layerIt.current())) {
                    for (Edge inEdge = layerIt.current().firstIn; inEdge != null; inEdge = inEdge.nextIn) {
                        if (ranks.getInt(inEdge.source) + 1 == ranks.getInt(inEdge.target)) {
                            labels.put(inEdge, true);
                            marked.put(inEdge.source, true);
                        }
                    }
                    if (!directed) {
                        for (Edge outEdge = layerIt.current().firstOut; outEdge != null; outEdge = outEdge.nextOut) {
                            if (ranks.getInt(outEdge.target) + 1 == ranks.getInt(outEdge.source)) {
                                labels.put(outEdge, true);
                                marked.put(outEdge.target, true);
                            }
                        }
                    }
                }
                layerIt.advance();
            }
        }
    }
    
    /**
     * Wraps a single KShortestPathIterator in a new list, passing k in both count slots.
     */
    private static LinkedNodeList kShortestPathIterator(Graph graph, PropertyReader reader, Node2 source, Node2 target, int k) {
        KShortestPaths finder = new KShortestPaths();
        int count = k;
        LinkedNodeList result;
        (result = new LinkedNodeList()).addFirst(new KShortestPathIterator(finder, graph, reader, source, target, count, count));
        return result;
    }
    
    /**
     * Passes 31 in the slot where the list variant passes k a second time.
     */
    private static ListCursor kShortestPathIterable(Graph graph, PropertyReader reader, Node2 source, Node2 target, int k) {
        KShortestPaths finder = new KShortestPaths();
        return new KShortestPathIterator(finder, graph, reader, source, target, 31, k);
    }
    
    /**
     * Gives every edge weight 1.0, so weighted routines then count hops.
     */
    public static double[] unitWeights(Graph graph) {
        double[] weights = new double[graph.edges.count];
        for (int i = 0; i < graph.edges.count; ++i) {
            weights[i] = 1.0;
        }
        return weights;
    }
    
    /**
     * Lists nodes from the target back to the source, appending the source last because its
     * predecessor is null. The list is empty when the target has no predecessor, which includes
     * the source itself.
     */
    private static NodeList pathFromPredecessors(Node2 target, Edge[] preds) {
        PropertyReader reader = CutSetUtils.predecessorReader(preds);
        Node2 walker = target;
        NodeList list = new NodeList();
        Edge e;
        if ((e = (Edge) reader.getValue(walker)) != null) {
            list.append(walker);
            while (e != null) {
                walker = e.opposite(walker);
                list.append(walker);
                e = (Edge) reader.getValue(walker);
            }
        }
        return list;
    }
    
    /**
     * Same walk as pathFromPredecessors, but the predecessor edges come straight from a reader.
     */
    private static NodeList walkPath(Node2 node, PropertyReader reader) {
        NodeList list = new NodeList();
        Edge e;
        if ((e = (Edge) reader.getValue(node)) != null) {
            list.append(node);
            while (e != null) {
                node = e.opposite(node);
                list.append(node);
                e = (Edge) reader.getValue(node);
            }
        }
        return list;
    }
    
    /**
     * Edges run from the target toward the source.
     */
    public static EdgeList pathEdges(Node2 target, Edge[] preds) {
        return collectPathEdges(target, CutSetUtils.predecessorReader(preds));
    }
    
    /**
     * The reader must give each node the edge that reached it. The walk stops at the first node
     * with no edge, and gives an empty list when the start node has none.
     */
    private static EdgeList collectPathEdges(Node2 node, PropertyReader reader) {
        EdgeList list = new EdgeList();
        for (Edge e = (Edge) reader.getValue(node); e != null; e = (Edge) reader.getValue(node)) {
            list.append(e);
            node = e.opposite(node);
        }
        return list;
    }

    /**
     * Each edge's weight is stored at its own index, so edge indices must fall in
     * 0..edges.count-1.
     */
    static double[] edgeWeights(Graph graph, PropertyReader reader) {
        double[] weights = new double[graph.edges.count];
        EdgeCursor cursor = graph.edges.iterator();
        while (cursor.hasCurrent()) {
            Edge e = cursor.current();
            weights[e.index()] = reader.getDouble(e);
            cursor.advance();
        }
        return weights;
    }
    
    /**
     * Fills a per-node array from the reader, indexed by node index.
     */
    private static double[] nodeWeights(Graph graph, PropertyReader reader) {
        double[] weights = new double[graph.nodes.count];
        NodeIterator nodeIt = graph.nodes.iterator();
        while (nodeIt.hasCurrent()) {
            Node2 node = nodeIt.current();
            weights[node.index()] = reader.getDouble(node);
            nodeIt.advance();
        }
        return weights;
    }
    
    /**
     * Entries start at 0.0, and the cores overwrite them during initialization.
     */
    private static double[] newNodeDistances(Graph graph) {
        return new double[graph.nodes.count];
    }
    
    /**
     * Entries start null, and the cores overwrite them during initialization.
     */
    private static Edge[] newNodePredecessors(Graph graph) {
        return new Edge[graph.nodes.count];
    }
    
    /**
     * Puts each node's value under the node, reading the array at the node's index.
     */
    static void copyNodeValues(Graph graph, double[] values, NodeMap map) {
        NodeIterator nodeIt = graph.nodes.iterator();
        while (nodeIt.hasCurrent()) {
            Node2 node = nodeIt.current();
            map.put(node, values[node.index()]);
            nodeIt.advance();
        }
    }
    
    /**
     * Copies predecessor edges, including nulls, for every node.
     */
    static void copyNodePredecessors(Graph graph, Edge[] preds, NodeMap map) {
        NodeIterator nodeIt = graph.nodes.iterator();
        while (nodeIt.hasCurrent()) {
            Node2 node = nodeIt.current();
            map.put(node, preds[node.index()]);
            nodeIt.advance();
        }
    }

    /**
     * Breadth-first search to at most depth hops, collecting the nodes reached and the edges that
     * lead from one level to the next. With a reader, the result is then narrowed to the nodes
     * flagged by it plus everything on level-climbing chains from the source to them.
     */
    private static void collectWithinDepth(Graph graph, Node2 source, PropertyReader reader, boolean directed, int depth, EdgeList edgeOut, NodeList nodeOut) {
        NodeMap level;
        // Nothing is done, and nothing is cleared, when there is no source, depth is not positive,
        // or neither output list is given.
        if (source == null || depth <= 0 || edgeOut == null && nodeOut == null) {
            return;
        }
        if (nodeOut != null) {
            nodeOut.clear();
        }
        if (edgeOut != null) {
            edgeOut.clear();
        }
        // The output node list is reused as the visited record when one is given, and otherwise a
        // private list is used.
        NodeList found = (nodeOut != null) ? nodeOut : new NodeList();
        level = Containers.fromInts(new int[graph.nodes.count]);
        FifoQueue queue = new FifoQueue(graph.nodes.count + 1);
        // marks the end of a breadth-first level in the queue
        Object marker = new Object();
        // Levels start at 1 for the source, so 0 in the map means unvisited.
        queue.append(source);
        queue.append(marker);
        level.put(source, 1);
        found.add(source);
        // lvl is the level given to nodes discovered while expanding the current level.
        int lvl = 2;
        // The marker never leaves the queue, so a size above 1 means at least one node is still
        // waiting.
        while (queue.size() > 1) {
            Node2 cur;
            // The marker moves to the tail to close the next level. Example with depth 1: the
            // source's neighbours get level 2, then the marker makes lvl 2 > 1 and the loop stops,
            // keeping nodes within one hop.
            if (queue.items[queue.head] == marker) {
                queue.append(queue.removeHead());
                if (lvl > depth) {
                    break;
                }
                ++lvl;
            }
            for (Edge arc = (cur = (Node2) queue.removeHead()).firstOut; arc != null; arc = arc.nextOut) {
                Node2 next = arc.target;
                int lv;
                // A new node gets the current level and its tree edge. An edge to a node already
                // on that same level is also kept, because it too climbs exactly one level.
                if ((lv = level.getInt(next)) == 0) {
                    queue.append(next);
                    level.put(next, lvl);
                    if (edgeOut != null) {
                        edgeOut.add(arc);
                    }
                    found.add(next);
                }
                else {
                    // Edges to lower or equal levels are skipped, so the kept edges only go one
                    // level outward.
                    if (lv != lvl || edgeOut == null) {
                        continue;
                    }
                    edgeOut.add(arc);
                }
            }
            if (!directed) {
                for (Edge inEdge = cur.firstIn; inEdge != null; inEdge = inEdge.nextIn) {
                    Node2 from = inEdge.source;
                    int fromLevel;
                    if ((fromLevel = level.getInt(from)) == 0) {
                        queue.append(from);
                        level.put(from, lvl);
                        if (edgeOut != null) {
                            edgeOut.add(inEdge);
                        }
                        found.add(from);
                    }
                    else {
                        if (fromLevel != lvl || edgeOut == null) {
                            continue;
                        }
                        edgeOut.add(inEdge);
                    }
                }
            }
        }
        // Without a reader, the breadth-first lists are the result.
        if (reader == null) {
            return;
        }
        // A negative level marks a flagged node as already chosen while keeping its depth.
        queue.clear();
        NodeIterator foundIt = found.cursor();
        while (foundIt.hasCurrent()) {
            Node2 n = foundIt.current();
            if (reader.getBoolean(n)) {
                level.put(n, -level.getInt(n));
                queue.append(n);
            }
            foundIt.advance();
        }
        // Clearing happens only after found has been read in full, because found may be the same
        // list as nodeOut.
        if (nodeOut != null) {
            nodeOut.clear();
        }
        if (edgeOut != null) {
            edgeOut.clear();
        }
        // The backward pass from flagged nodes takes predecessors exactly one level closer to the
        // source. Example: from a node at level 3, an in-edge from a level-2 node qualifies.
        while (!queue.isEmpty()) {
            Node2 cur;
            int curLevel = -level.getInt(cur = (Node2) queue.removeHead());
            if (nodeOut != null) {
                nodeOut.add(cur);
            }
            for (Edge inEdge = cur.firstIn; inEdge != null; inEdge = inEdge.nextIn) {
                Node2 from = inEdge.source;
                int fromLevel;
                // An already chosen predecessor adds only the edge, so it is not queued twice.
                if ((fromLevel = level.getInt(from)) < 0 && -fromLevel + 1 == curLevel) {
                    if (edgeOut != null) {
                        edgeOut.add(inEdge);
                    }
                }
                else if (fromLevel > 0 && fromLevel + 1 == curLevel) {
                    if (edgeOut != null) {
                        edgeOut.add(inEdge);
                    }
                    // A new predecessor is negated and queued, so its own climbing edges are
                    // traced in turn.
                    queue.append(from);
                    level.put(from, -fromLevel);
                }
            }
            // The undirected case mirrors the in-edge rule over out-edges.
            if (!directed) {
                for (Edge outEdge = cur.firstOut; outEdge != null; outEdge = outEdge.nextOut) {
                    Node2 to = outEdge.target;
                    int toLevel;
                    if ((toLevel = level.getInt(to)) < 0 && -toLevel + 1 == curLevel) {
                        if (edgeOut == null) {
                            continue;
                        }
                        edgeOut.add(outEdge);
                    }
                    else {
                        if (toLevel <= 0 || toLevel + 1 != curLevel) {
                            continue;
                        }
                        if (edgeOut != null) {
                            edgeOut.add(outEdge);
                        }
                        queue.append(to);
                        level.put(to, -toLevel);
                    }
                }
            }
        }
    }

    // Two edge-disjoint paths via a second search on reduced costs with the first path reversed.
    private static EdgeList[] disjointPathPair(Graph graph, Node2 source, Node2 target, boolean directed, PropertyReader reader) {
        // Works on a subdivided copy so the caller's graph is never changed. Each edge of the copy
        // takes the weight of its original edge.
        SubdividedGraph sub = new SubdividedGraph(graph);
        PropertyStore labels = Containers.newFlagMap();
        ListCursor cursor = sub.edges.iterator();
        PropertyMap writer = labels;
        PropertyReader readerAlias = reader;
        ListCursor cursorAlias = cursor;
        SubdividedGraph subAlias = sub;
        while (cursorAlias.hasCurrent()) {
            Object o = cursorAlias.current();
            writer.put(o, readerAlias.getDouble(subAlias.newToOriginal.get(o)));
            cursorAlias.advance();
        }
        // The endpoints are translated to their counterparts in the copy before any search.
        Node2 src = sub.getNewNode(source);
        Node2 tgt = sub.getNewNode(target);
        PropertyReader weightReader = labels;
        boolean isDirected = directed;
        Node2 tgtAlias = tgt;
        Node2 srcAlias = src;
        Graph subGraph = sub;
        EdgeList edgeOut = new EdgeList();
        PropertyStore costLabels = Containers.newFlagMap();
        PropertyStore origOf = null;
        // For undirected input, each edge gets a reverse twin with the same cost. origOf maps the
        // twin to its edge, and edgeOut keeps the twins for removal. count stops the loop from
        // visiting the twins it adds.
        if (!isDirected) {
            origOf = Containers.newFlagMap();
            int count = subGraph.edges.count;
            EdgeCursor edgeCur = subGraph.edges.iterator();
            while (count > 0) {
                Edge edge = edgeCur.current();
                costLabels.put(edge, weightReader.getDouble(edge));
                Edge reverse = subGraph.addEdge(edge.target, edge.source);
                origOf.put(reverse, edge);
                edgeOut.add(reverse);
                costLabels.put(reverse, weightReader.getDouble(edge));
                edgeCur.advance();
                --count;
            }
            // Both directions now read their cost from costLabels, and a fresh map is taken for
            // the reduced costs.
            weightReader = costLabels;
            costLabels = Containers.newFlagMap();
        }
        NodeMap distMap = Containers.newObjectMap();
        NodeMap predMap = Containers.newObjectMap();
        // The first search treats the copy as directed. Its distances feed the reduced costs and
        // its predecessors give the first path.
        chooseShortestPathsInto(subGraph, srcAlias, weightReader, distMap, predMap);
        EdgeList[] result;
        // With no first path there is no pair, so the twins are removed and null is returned.
        if (predMap.get(tgtAlias) == null) {
            EdgeCursor ec = edgeOut.firstValue();
            while (ec.hasCurrent()) {
                subGraph.removeEdge(ec.current());
                ec.advance();
            }
            result = null;
        }
        else {
            GraphRemover remover = new GraphRemover(subGraph);
            EdgeCursor costCursor = subGraph.edges.iterator();
            while (costCursor.hasCurrent()) {
                Edge edge = costCursor.current();
                double d = distMap.getDouble(edge.source);
                double d1 = distMap.getDouble(edge.target);
                // Reduced cost w - d(v) + d(u). Example: weight 3 with d(u)=2 and d(v)=5 gives 0,
                // and weight 4 between the same nodes gives 1. Edges on the first path have
                // reduced cost 0, so they keep 0 after reversal.
                costLabels.put(edge, weightReader.getDouble(edge) - d1 + d);
                // Edges entering the source are given to the remover.
                if (edge.target == srcAlias) {
                    remover.removeEdge(edge);
                }
                costCursor.advance();
            }
            PropertyStore removedMark = Containers.newFlagMap();
            // The first path's edges are reversed and marked 1, so the second search may cancel
            // them by crossing them backwards.
            EdgeCursor firstPathCursor = collectPathEdges(tgtAlias, predMap).firstValue();
            while (firstPathCursor.hasCurrent()) {
                Edge edge = firstPathCursor.current();
                subGraph.reverseEdge(edge);
                removedMark.put(edge, 1);
                firstPathCursor.advance();
            }
            NodeMap secondDistMap = Containers.newObjectMap();
            NodeMap secondPredMap = Containers.newObjectMap();
            // The second search runs on reduced costs over the altered copy.
            chooseShortestPathsInto(subGraph, srcAlias, costLabels, secondDistMap, secondPredMap);
            EdgeList[] resultPair = null;
            if (secondPredMap.get(tgtAlias) != null) {
                EdgeCursor secondPathCursor = collectPathEdges(tgtAlias, secondPredMap).firstValue();
                while (secondPathCursor.hasCurrent()) {
                    Edge edge = secondPathCursor.current();
                    // A mark of 2 records a first-path edge that the second path also used, and it
                    // is where tracePathEdges switches maps.
                    if (removedMark.getInt(edge) == 1) {
                        removedMark.put(edge, 2);
                    }
                    secondPathCursor.advance();
                }
                // The two traces swap the maps, so each final path follows one map until a doubly
                // used edge hands it to the other.
                resultPair = new EdgeList[] { tracePathEdges(srcAlias, tgtAlias, secondPredMap, predMap, removedMark, origOf), tracePathEdges(srcAlias, tgtAlias, predMap, secondPredMap, removedMark, origOf) };
            }
            // Order matters: the remover's pruning runs first, then every marked edge is reversed
            // back, and only then are the twins removed.
            remover.pruneNodesAndEdges();
            EdgeCursor restoreCursor = subGraph.edges.iterator();
            while (restoreCursor.hasCurrent()) {
                Edge edge = restoreCursor.current();
                if (removedMark.getInt(edge) != 0) {
                    subGraph.reverseEdge(edge);
                }
                restoreCursor.advance();
            }
            EdgeCursor twinCursor = edgeOut.firstValue();
            while (twinCursor.hasCurrent()) {
                subGraph.removeEdge(twinCursor.current());
                twinCursor.advance();
            }
            result = resultPair;
        }
        EdgeList[] resultFinal = result;
        if (result != null) {
            // The result edges are translated from the copy back to the caller's graph.
            resultFinal = new EdgeList[] { sub.toOriginalEdges(resultFinal[0]), sub.toOriginalEdges(resultFinal[1]) };
        }
        return resultFinal;
    }

    /**
     * Performs the same two-search construction as disjointPathPair, but directly on the given
     * graph. Its edges are reversed and twins added temporarily, then restored in the same order
     * before returning.
     */
    private static final EdgeList[] disjointPathPairCore(Graph graph, Node2 source, Node2 target, boolean directed, PropertyReader reader) {
        EdgeList edgeOut = new EdgeList();
        PropertyStore labels = Containers.newFlagMap();
        PropertyStore origOf = null;
        if (!directed) {
            origOf = Containers.newFlagMap();
            int count = graph.edges.count;
            EdgeCursor edgeCur = graph.edges.iterator();
            while (count > 0) {
                Edge edge = edgeCur.current();
                labels.put(edge, reader.getDouble(edge));
                Edge reverse = graph.addEdge(edge.target, edge.source);
                origOf.put(reverse, edge);
                edgeOut.add(reverse);
                labels.put(reverse, reader.getDouble(edge));
                edgeCur.advance();
                --count;
            }
            reader = labels;
            labels = Containers.newFlagMap();
        }
        NodeMap distMap = Containers.newObjectMap();
        NodeMap predMap = Containers.newObjectMap();
        chooseShortestPathsInto(graph, source, reader, distMap, predMap);
        // With no path to the target, only the twins need removal, since nothing has been reversed
        // yet.
        if (predMap.get(target) == null) {
            EdgeCursor ec = edgeOut.firstValue();
            while (ec.hasCurrent()) {
                graph.removeEdge(ec.current());
                ec.advance();
            }
            return null;
        }
        GraphRemover remover = new GraphRemover(graph);
        EdgeCursor costCursor = graph.edges.iterator();
        while (costCursor.hasCurrent()) {
            Edge edge = costCursor.current();
            double d = distMap.getDouble(edge.source);
            double d1 = distMap.getDouble(edge.target);
            // Reduced cost w - d(target) + d(source), computed for twins as well as original
            // edges.
            labels.put(edge, reader.getDouble(edge) - d1 + d);
            if (edge.target == source) {
                remover.removeEdge(edge);
            }
            costCursor.advance();
        }
        PropertyStore removedMark = Containers.newFlagMap();
        EdgeCursor firstPathCursor = collectPathEdges(target, predMap).firstValue();
        while (firstPathCursor.hasCurrent()) {
            Edge edge = firstPathCursor.current();
            // The reversal is marked 1 so that the restore loop below can find it.
            graph.reverseEdge(edge);
            removedMark.put(edge, 1);
            firstPathCursor.advance();
        }
        NodeMap secondDistMap = Containers.newObjectMap();
        NodeMap secondPredMap = Containers.newObjectMap();
        chooseShortestPathsInto(graph, source, labels, secondDistMap, secondPredMap);
        EdgeList[] result = null;
        if (secondPredMap.get(target) != null) {
            EdgeCursor secondPathCursor = collectPathEdges(target, secondPredMap).firstValue();
            while (secondPathCursor.hasCurrent()) {
                Edge edge = secondPathCursor.current();
                if (removedMark.getInt(edge) == 1) {
                    removedMark.put(edge, 2);
                }
                secondPathCursor.advance();
            }
            result = new EdgeList[] { tracePathEdges(source, target, secondPredMap, predMap, removedMark, origOf), tracePathEdges(source, target, predMap, secondPredMap, removedMark, origOf) };
        }
        // Restores the graph after the second search, whether or not a pair was found.
        remover.pruneNodesAndEdges();
        EdgeCursor restoreCursor = graph.edges.iterator();
        while (restoreCursor.hasCurrent()) {
            Edge edge = restoreCursor.current();
            if (removedMark.getInt(edge) != 0) {
                graph.reverseEdge(edge);
            }
            restoreCursor.advance();
        }
        EdgeCursor twinCursor = edgeOut.firstValue();
        while (twinCursor.hasCurrent()) {
            graph.removeEdge(twinCursor.current());
            twinCursor.advance();
        }
        return result;
    }

    // Walks back from the target, switching predecessor maps at edges used by both searches.
    private static EdgeList tracePathEdges(Node2 source, Node2 target, NodeMap m1, NodeMap m2, PropertyReader r1, PropertyReader r2) {
        EdgeList list = new EdgeList();
        // m1 must hold an edge for the target. The first edge is appended without the map-switch
        // check.
        Edge e1 = (Edge) m1.get(target);
        list.append(resolveArc(e1, r2));
        Node2 n = e1.opposite(target);
        while (n != source) {
            Edge e2 = (Edge) m1.get(n);
            // An edge marked 2 was used by both searches, so the walk continues with the other map
            // from this node.
            if (r1.getInt(e2) == 2) {
                NodeMap swap = m1;
                m1 = m2;
                m2 = swap;
                e2 = (Edge) m1.get(n);
            }
            // resolveArc swaps a twin for its original edge, so the list names only edges that
            // existed before the call.
            list.append(resolveArc(e2, r2));
            n = e2.opposite(n);
        }
        return list;
    }

    /**
     * Returns the edge that reader maps this one to, or the edge itself when reader is null
     * (directed mode) or has no entry for it.
     */
    private static Edge resolveArc(Edge edge, PropertyReader reader) {
        Edge e;
        if (reader != null && (e = (Edge) reader.getValue(edge)) != null) {
            return e;
        }
        return edge;
    }
}
