/*
 * Sends up to costCap units from src to snk at least cost by successive shortest paths, then keeps
 * zeroing capacities while any arc group carries one unit on both of its end arcs. route copies
 * each ArcGroup's capacity and the chain links into edge-indexed arrays. It then alternates
 * augmentFlow with a conflict pass that calls the clear methods, until a round finds no conflict.
 * augmentFlow rebuilds costs, residuals, flows and potentials from the capacities each round and
 * calls shortestPath, a heap-based Dijkstra over the residual graph. Final flows are written to
 * results per edge; a predecessor that is not an Edge hands the whole request to FallbackSolver.
 */
package fentaro;

import java.util.ArrayList;

public final class MinCostFlowSolver
        implements RouteSolver {
    /**
     * Indexed by edge index: the ArcGroup that listed the edge, whose getEdgeCost maps an arc to
     * the edge that supplies its cost and capacity slot.
     */
    protected ArcGroup[] arcGroups;
    private Graph graph;
    /**
     * Per-edge capacity copied from the edge's group. It survives across rounds, so capacities
     * zeroed by the clear methods stay zero in every later augmentFlow call; edges in no group
     * keep 0 and never carry flow.
     */
    private int[] capacities;
    private int[] costs;
    /**
     * Per-node heap key from the latest search; Integer.MAX_VALUE marks a node not yet reached.
     */
    private int[] distances;
    /**
     * Reset to 0 at the start of each augmentFlow call and shifted after each search, so later
     * searches in that round see adjusted keys.
     */
    private int[] potentials;
    /**
     * Per-edge flow; the conflict pass treats exactly 1 as an arc in use when following chains.
     */
    private int[] flows;
    private int arcCount;
    private int nodeCount;
    private NodeHeap heap;
    private ArrayList visitedNodes;
    /**
     * Per-edge previous and next arc of the edge's chain, copied from the backward and forward
     * property stores.
     */
    private Edge[] backwardArcs;
    private Edge[] forwardArcs;
    /**
     * Forward capacity left per edge in the current round: capacity minus flow.
     */
    private int[] residuals;
    /**
     * Per-node edge by which the last search reached the node, or null if it was not reached.
     */
    Object[] predecessors;
    int remainingFlow;
    Node2 source;
    Node2 sink;
    PropertyStore costMap;
    /**
     * One reusable heap entry per node, indexed by node index, so decreaseKey finds a node's entry
     * directly.
     */
    NodeHeapEntry[] heapNodes;

    @Override
    public final int route(Graph graph, Node2 src, Node2 snk, PropertyStore costMap, PropertyStore results, int costCap,
                           ArrayList groups, ArrayList edges, PropertyStore forward, PropertyStore backward) {
        try {
            // costCap is the number of units each augmentFlow round tries to push.
            this.remainingFlow = costCap;
            this.source = src;
            this.sink = snk;
            this.arcCount = graph.edges.count;
            this.nodeCount = graph.nodes.count;
            this.graph = graph;
            this.capacities = new int[this.arcCount];
            this.costs = new int[this.arcCount];
            this.distances = new int[this.nodeCount];
            this.potentials = new int[this.nodeCount];
            this.flows = new int[this.arcCount];
            this.predecessors = new Object[this.nodeCount];
            this.residuals = new int[this.arcCount];
            this.backwardArcs = new Edge[this.arcCount];
            this.forwardArcs = new Edge[this.arcCount];
            this.costMap = costMap;
            this.arcGroups = new ArcGroup[this.arcCount];
            this.visitedNodes = new ArrayList(graph.nodes.count);
            this.heap = new NodeHeap(this.nodeCount);
            // Every edge of each group takes the group's capacity, and a negative capacity aborts
            // with CubeArgumentException before any flow is computed. An edge listed by two groups
            // keeps the later group's values.
            for (int i = 0; i < groups.size(); ++i) {
                ArcGroup arcGroup = (ArcGroup)groups.get(i);
                EdgeCursor ec = arcGroup.edges.cursor();
                while (ec.ok()) {
                    Edge ed;
                    int idx = (ed = ec.current()).index();
                    this.arcGroups[ed.index()] = arcGroup;
                    this.capacities[idx] = arcGroup.capacity;
                    if (this.capacities[idx] < 0) {
                        throw new CubeArgumentException("found negative capacity");
                    }
                    ec.next();
                }
            }
            EdgeCursor ec = this.graph.edges.cursor();
            while (ec.ok()) {
                Edge ed = ec.current();
                this.backwardArcs[ed.index()] = (Edge)backward.get(ed);
                this.forwardArcs[ed.index()] = (Edge)forward.get(ed);
                ec.next();
            }
            this.heapNodes = new NodeHeapEntry[this.nodeCount];
            NodeCursor nc = graph.nodes.cursor();
            while (nc.ok()) {
                Node2 nd = nc.current();
                this.heapNodes[nd.index()] = new NodeHeapEntry(nd, nd.index());
                nc.next();
            }
            int cost;
            boolean solid;
            // Each round recomputes the whole flow under the current capacities. Any conflict
            // found sets solid to false and forces another round, so the loop ends only when no
            // arc group has flow 1 on both end arcs.
            do {
                cost = this.augmentFlow();
                solid = true;
                for (int i = 0; i < edges.size(); ++i) {
                    ArrayList edgeGroup = (ArrayList)edges.get(i);
                    boolean critical = false;
                    int costA = 0;
                    int costB = 0;
                    for (int j = 0; j < edgeGroup.size(); ++j) {
                        ArcGroup arcGroup = (ArcGroup)edgeGroup.get(j);
                        // An arc group is in conflict only when both of its end arcs carry exactly
                        // one unit.
                        if (this.flows[arcGroup.ends[0].index()] != 1 || this.flows[arcGroup.ends[1].index()] != 1) continue;
                        solid = false;
                        // cost1 sums the cost of each arc reached from ends[0]'s forward link
                        // while the flow is 1, plus the first arc with other flow. cost2 does the
                        // same from ends[1]. Example: arcs costing 30 and 50 at flow 1, then one
                        // costing 20, give 100.
                        int cost1 = 0;
                        Edge arc = this.forwardArcs[arcGroup.ends[0].index()];
                        while (this.flows[arc.index()] == 1) {
                            cost1 += costMap.getInt(this.arcGroups[arc.index()].getEdgeCost(arc));
                            arc = this.forwardArcs[arc.index()];
                        }
                        cost1 += costMap.getInt(this.arcGroups[arc.index()].getEdgeCost(arc));
                        int cost2 = 0;
                        arc = this.forwardArcs[arcGroup.ends[1].index()];
                        while (this.flows[arc.index()] == 1) {
                            cost2 += costMap.getInt(this.arcGroups[arc.index()].getEdgeCost(arc));
                            arc = this.forwardArcs[arc.index()];
                        }
                        cost2 += costMap.getInt(this.arcGroups[arc.index()].getEdgeCost(arc));
                        // If either side exceeds 400, this group is settled alone and the joint
                        // decision below is skipped for the whole edge group. Example: cost1 450
                        // and cost2 120 run clearBackwardPath, which removes the ends[0] side.
                        if (cost2 > 400 || cost1 > 400) {
                            if (cost2 < cost1) {
                                this.clearBackwardPath(arcGroup);
                            } else {
                                this.clearReversePath(arcGroup);
                            }
                            critical = true;
                        }
                        // costA totals the ends[1] sides and costB the ends[0] sides over the
                        // conflicting groups of this edge group.
                        costA += cost2;
                        costB += cost1;
                    }
                    // Without a critical group, every conflicting group is settled the same way by
                    // comparing the totals. Example: cost1 values 100 and 150 and cost2 values 200
                    // and 90 give costB 250 and costA 290, so clearReversePath runs for both; a
                    // tie also picks clearReversePath.
                    if (!critical) {
                        for (int j = 0; j < edgeGroup.size(); ++j) {
                            ArcGroup arcGroup = (ArcGroup)edgeGroup.get(j);
                            if (this.flows[arcGroup.ends[0].index()] != 1 || this.flows[arcGroup.ends[1].index()] != 1) continue;
                            if (costA < costB) {
                                this.clearBackwardPath(arcGroup);
                                continue;
                            }
                            this.clearReversePath(arcGroup);
                        }
                    }
                }
            } while (!solid);
            // Only the flows of the final, conflict-free round are written, one value per edge.
            EdgeCursor cursor = this.graph.edges.cursor();
            while (cursor.ok()) {
                Edge edge;
                int dex;
                edge = cursor.current();
                dex = edge.index();
                results.set(edge, this.flows[dex]);
                cursor.next();
            }
            // This is the cost of the last augmentFlow round, after all capacity zeroing.
            return cost;
        }
        catch (UnknownPredecessorException ue) {
            return new FallbackSolver().route(graph, src, snk, costMap, results, costCap, groups, edges, forward, backward);
        }
    }

    // Same computation as route, but lets UnknownPredecessorException propagate instead of falling back.
    private int solveStrict(Graph graph, Node2 src, Node2 snk, PropertyStore costMap, PropertyStore results, int costCap,
                      ArrayList groups, ArrayList edges, PropertyStore forward, PropertyStore backward)
            throws UnknownPredecessorException {
        this.remainingFlow = costCap;
        this.source = src;
        this.sink = snk;
        this.arcCount = graph.edges.count;
        this.nodeCount = graph.nodes.count;
        this.graph = graph;
        this.capacities = new int[this.arcCount];
        this.costs = new int[this.arcCount];
        this.distances = new int[this.nodeCount];
        this.potentials = new int[this.nodeCount];
        this.flows = new int[this.arcCount];
        this.predecessors = new Object[this.nodeCount];
        this.residuals = new int[this.arcCount];
        this.backwardArcs = new Edge[this.arcCount];
        this.forwardArcs = new Edge[this.arcCount];
        this.costMap = costMap;
        this.arcGroups = new ArcGroup[this.arcCount];
        this.visitedNodes = new ArrayList(graph.nodes.count);
        this.heap = new NodeHeap(this.nodeCount);
        for (int i = 0; i < groups.size(); ++i) {
            ArcGroup arcGroup = (ArcGroup)groups.get(i);
            EdgeCursor ec = arcGroup.edges.cursor();
            while (ec.ok()) {
                Edge ed;
                int idx = (ed = ec.current()).index();
                this.arcGroups[ed.index()] = arcGroup;
                this.capacities[idx] = arcGroup.capacity;
                if (this.capacities[idx] < 0) {
                    throw new CubeArgumentException("found negative capacity");
                }
                ec.next();
            }
        }
        EdgeCursor ec = this.graph.edges.cursor();
        while (ec.ok()) {
            Edge ed = ec.current();
            this.backwardArcs[ed.index()] = (Edge)backward.get(ed);
            this.forwardArcs[ed.index()] = (Edge)forward.get(ed);
            ec.next();
        }
        this.heapNodes = new NodeHeapEntry[this.nodeCount];
        NodeCursor nc = graph.nodes.cursor();
        while (nc.ok()) {
            Node2 nd = nc.current();
            this.heapNodes[nd.index()] = new NodeHeapEntry(nd, nd.index());
            nc.next();
        }
        int cost;
        boolean solid;
        // An exception from any round reaches the caller, possibly after earlier rounds have
        // already zeroed capacities.
        do {
            cost = this.augmentFlow();
            solid = true;
            for (int i = 0; i < edges.size(); ++i) {
                ArrayList edgeGroup = (ArrayList)edges.get(i);
                boolean critical = false;
                int costA = 0;
                int costB = 0;
                for (int j = 0; j < edgeGroup.size(); ++j) {
                    ArcGroup arcGroup = (ArcGroup)edgeGroup.get(j);
                    if (this.flows[arcGroup.ends[0].index()] != 1 || this.flows[arcGroup.ends[1].index()] != 1) continue;
                    solid = false;
                    int cost1 = 0;
                    Edge arc = this.forwardArcs[arcGroup.ends[0].index()];
                    while (this.flows[arc.index()] == 1) {
                        cost1 += this.costMap.getInt(this.arcGroups[arc.index()].getEdgeCost(arc));
                        arc = this.forwardArcs[arc.index()];
                    }
                    cost1 += this.costMap.getInt(this.arcGroups[arc.index()].getEdgeCost(arc));
                    int cost2 = 0;
                    arc = this.forwardArcs[arcGroup.ends[1].index()];
                    while (this.flows[arc.index()] == 1) {
                        cost2 += this.costMap.getInt(this.arcGroups[arc.index()].getEdgeCost(arc));
                        arc = this.forwardArcs[arc.index()];
                    }
                    cost2 += this.costMap.getInt(this.arcGroups[arc.index()].getEdgeCost(arc));
                    if (cost2 > 400 || cost1 > 400) {
                        if (cost2 < cost1) {
                            this.clearBackwardPath(arcGroup);
                        } else {
                            this.clearReversePath(arcGroup);
                        }
                        critical = true;
                    }
                    costA += cost2;
                    costB += cost1;
                }
                if (!critical) {
                    for (int j = 0; j < edgeGroup.size(); ++j) {
                        ArcGroup arcGroup = (ArcGroup)edgeGroup.get(j);
                        if (this.flows[arcGroup.ends[0].index()] != 1 || this.flows[arcGroup.ends[1].index()] != 1) continue;
                        if (costA < costB) {
                            this.clearBackwardPath(arcGroup);
                            continue;
                        }
                        this.clearReversePath(arcGroup);
                    }
                }
            }
        } while (!solid);
        EdgeCursor cursor = this.graph.edges.cursor();
        while (cursor.ok()) {
            Edge edge;
            int dex;
            edge = cursor.current();
            dex = edge.index();
            results.set(edge, this.flows[dex]);
            cursor.next();
        }
        return cost;
    }

    /**
     * Zeroes the capacity behind each arc at flow 1 along the chain starting at ends[0] itself,
     * and along the chain starting after ends[1]. Each walk stops at the first arc whose flow is
     * not 1.
     */
    private void clearForwardPath(ArcGroup arcGroup) {
        Edge arc = arcGroup.ends[0];
        while (this.flows[arc.index()] == 1) {
            this.capacities[this.arcGroups[arc.index()].getEdgeCost(arc).index()] = 0;
            arc = this.forwardArcs[arc.index()];
        }
        arc = this.forwardArcs[arcGroup.ends[1].index()];
        while (this.flows[arc.index()] == 1) {
            this.capacities[this.arcGroups[arc.index()].getEdgeCost(arc).index()] = 0;
            arc = this.forwardArcs[arc.index()];
        }
    }

    /**
     * Removes the ends[0] side. It zeroes capacities from ends[0] forward while flow is 1, then
     * from ends[0]'s backward link backward while the cost edge's flow is 1. The zeroing takes
     * effect at the next augmentFlow call, which copies capacities into residuals.
     */
    private void clearBackwardPath(ArcGroup arcGroup) {
        Edge arc = arcGroup.ends[0];
        while (this.flows[arc.index()] == 1) {
            this.capacities[this.arcGroups[arc.index()].getEdgeCost(arc).index()] = 0;
            arc = this.forwardArcs[arc.index()];
        }
        arc = this.backwardArcs[arcGroup.ends[0].index()];
        while (this.flows[this.arcGroups[arc.index()].getEdgeCost(arc).index()] == 1) {
            this.capacities[this.arcGroups[arc.index()].getEdgeCost(arc).index()] = 0;
            arc = this.backwardArcs[arc.index()];
        }
    }

    /**
     * Same two walks as clearBackwardPath, anchored at ends[1], so the ends[1] side loses its
     * capacity.
     */
    private void clearReversePath(ArcGroup arcGroup) {
        Edge arc = arcGroup.ends[1];
        while (this.flows[arc.index()] == 1) {
            this.capacities[this.arcGroups[arc.index()].getEdgeCost(arc).index()] = 0;
            arc = this.forwardArcs[arc.index()];
        }
        arc = this.backwardArcs[arcGroup.ends[1].index()];
        while (this.flows[this.arcGroups[arc.index()].getEdgeCost(arc).index()] == 1) {
            this.capacities[this.arcGroups[arc.index()].getEdgeCost(arc).index()] = 0;
            arc = this.backwardArcs[arc.index()];
        }
    }

    /**
     * Builds a fresh flow of up to remainingFlow units, one shortest path per iteration, and
     * returns the sum of flow times cost over all edges.
     */
    private int augmentFlow() throws UnknownPredecessorException {
        int result = 0;
        int remaining = this.remainingFlow;
        EdgeCursor edgeCursor = this.graph.edges.cursor();
        while (edgeCursor.ok()) {
            int dex;
            Edge edge;
            edge = edgeCursor.current();
            dex = edge.index();
            this.costs[dex] = this.costMap.getInt(edge);
            this.residuals[dex] = this.capacities[dex];
            this.flows[dex] = 0;
            edgeCursor.next();
        }
        for (int i = 0; i < this.nodeCount; ++i) {
            this.potentials[i] = 0;
        }
        int delta;
        // shortestPath only follows arcs with positive residual or positive flow, so delta is at
        // least 1 and remaining shrinks every iteration.
        for (; remaining > 0; remaining -= delta) {
            Node2 minNode;
            Edge predEdge;
            this.shortestPath(this.source, this.sink, this.costs, this.residuals, this.flows, this.predecessors);
            // Bottleneck walk from the sink. An edge entered at its target is used forward and is
            // limited by its residual; otherwise it is used backward and limited by its flow.
            // Example: remaining 3 and residuals 5, 2 and 4 give delta 2, leaving 1 for the next
            // path.
            delta = remaining;
            minNode = this.sink;
            while (minNode != this.source) {
                int dist;
                Object o = this.predecessors[minNode.index()];
                if (!(o instanceof Edge)) {
                    throw new UnknownPredecessorException();
                }
                predEdge = (Edge)o;
                int midx = predEdge.index();
                if (minNode == predEdge.target) {
                    dist = this.residuals[midx];
                    minNode = predEdge.source;
                } else {
                    dist = this.flows[midx];
                    minNode = predEdge.target;
                }
                if (dist < delta) {
                    delta = dist;
                }
            }
            // The second walk applies delta: forward use adds flow and removes residual, and
            // backward use cancels flow and restores residual.
            minNode = this.sink;
            while (minNode != this.source) {
                int sidx = minNode.index();
                predEdge = (Edge)this.predecessors[sidx];
                int eidx = predEdge.index();
                if (minNode == predEdge.target) {
                    this.flows[eidx] += delta;
                    this.residuals[eidx] -= delta;
                    minNode = predEdge.source;
                    continue;
                }
                this.flows[eidx] -= delta;
                this.residuals[eidx] += delta;
                minNode = predEdge.target;
            }
        }
        EdgeCursor ec = this.graph.edges.cursor();
        while (ec.ok()) {
            Edge ed;
            int idx = (ed = ec.current()).index();
            result += this.flows[idx] * this.costs[idx];
            ec.next();
        }
        return result;
    }

    /**
     * Heap-based Dijkstra from srcnd that stops once tnd is popped. It writes keys into distances
     * and reaching edges into pred, then shifts the potentials of popped nodes.
     */
    private void shortestPath(Node2 srcnd, Node2 tnd, int[] acosts, int[] rcap, int[] fl, Object[] pred) {
        NodeHeap entries = this.heap;
        // The heap is 1-based: entries[1] holds the minimum, and slot k has children 2k and 2k+1.
        // Old slots are cleared before reuse.
        for (int i = 1; i <= entries.size; ++i) {
            entries.entries[i] = null;
        }
        entries.size = 0;
        for (int i = 0; i < this.nodeCount; ++i) {
            this.distances[i] = Integer.MAX_VALUE;
            pred[i] = null;
        }
        this.visitedNodes.clear();
        this.distances[srcnd.index()] = 0;
        this.heap.push(0, this.heapNodes[srcnd.index()]);
        while (this.heap.size != 0) {
            int reduced;
            // Pops the root and refills its slot with the last entry, sifting that entry down or
            // up as its key requires.
            NodeHeapEntry top = this.heap.entries[1];
            NodeHeapEntry last = this.heap.entries[this.heap.size];
            this.heap.entries[this.heap.size] = null;
            this.heap.size--;
            if (top != last) {
                if (last.distance > top.distance) {
                    // move the former last entry down from the vacated top slot
                    int hole = top.heapIndex;
                    int child = hole << 1;
                    this.heap.entries[this.heap.size + 1] = this.heap.entries[this.heap.size];
                    for (; child <= this.heap.size; child <<= 1) {
                        NodeHeapEntry smaller = this.heap.entries[child];
                        if (child < this.heap.size && this.heap.entries[child + 1].distance < smaller.distance) {
                            smaller = this.heap.entries[++child];
                        }
                        if (last.distance <= smaller.distance) {
                            break;
                        }
                        this.heap.entries[hole] = smaller;
                        smaller.heapIndex = hole;
                        hole = child;
                    }
                    this.heap.entries[hole] = last;
                    last.heapIndex = hole;
                } else {
                    this.heap.siftUp(top.heapIndex, last);
                }
            }
            Node2 n1 = top.node;
            int curdex = top.index;
            this.visitedNodes.add(n1);
            if (tnd == n1) break;
            // Each neighbour's key is this node's key plus its potential, plus the arc cost, minus
            // the neighbour's potential.
            int curdis = this.distances[curdex] + this.potentials[curdex];
            // An out-edge is usable forward while its residual is positive.
            for (Edge ed = n1.firstOut; ed != null; ed = ed.nextOut) {
                int idx = ed.index();
                if (rcap[idx] > 0) {
                    int n2dex = ed.target.index();
                    reduced = curdis - this.potentials[n2dex] + acosts[idx];
                    if (reduced < this.distances[n2dex]) {
                        // A node still at Integer.MAX_VALUE is not in the heap yet and is pushed;
                        // otherwise its entry is lowered.
                        if (this.distances[n2dex] == Integer.MAX_VALUE) {
                            this.heap.push(reduced, this.heapNodes[n2dex]);
                        } else {
                            this.heap.decreaseKey(this.heapNodes[n2dex], reduced);
                        }
                        this.distances[n2dex] = reduced;
                        pred[n2dex] = ed;
                    }
                }
            }
            // An in-edge carrying flow can be undone, reaching its source at the negated cost.
            for (Edge ed = n1.firstIn; ed != null; ed = ed.nextIn) {
                int idx = ed.index();
                if (fl[idx] > 0) {
                    int n2dex = ed.source.index();
                    reduced = curdis - this.potentials[n2dex] - acosts[idx];
                    if (reduced < this.distances[n2dex]) {
                        if (this.distances[n2dex] == Integer.MAX_VALUE) {
                            this.heap.push(reduced, this.heapNodes[n2dex]);
                        } else {
                            this.heap.decreaseKey(this.heapNodes[n2dex], reduced);
                        }
                        this.distances[n2dex] = reduced;
                        pred[n2dex] = ed;
                    }
                }
            }
        }
        int curdis;
        // A target key of 0 leaves all potentials unchanged.
        if ((curdis = this.distances[tnd.index()]) == 0) {
            return;
        }
        // Each popped node's potential moves by its own key minus the target's key, and unpopped
        // nodes keep theirs. Example: target key 7 and node key 3 lower that node's potential by
        // 4.
        for (int i = 0; i < this.visitedNodes.size(); ++i) {
            int idx = ((Node2)this.visitedNodes.get(i)).index();
            this.potentials[idx] += this.distances[idx] - curdis;
        }
    }
}
