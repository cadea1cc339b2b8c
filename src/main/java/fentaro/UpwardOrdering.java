/*
 * Builds a node order by a counter-driven traversal over unit edges, those whose side value is 1,
 * split into marked and unmarked edges by edgeTest. resetCounters counts each node's marked and
 * unmarked unit out-edges and marks the ends of marked unit edges as touched. Touched nodes flow
 * through the ready worklist and are emitted once their unmarked count reaches zero; emitting a
 * node walks its incoming edges, pushing sources of marked edges and decrementing the counts of
 * sources of free edges. When ready runs dry, untouched pending nodes are taken one at a time by
 * smallest remaining degree, preferring untouched neighbours of the last taken node, until a
 * touched node becomes ready again.
 */
package fentaro;

import java.util.ArrayList;

public final class UpwardOrdering extends ConstrainedOrdering {
    /**
     * True for both ends of every marked unit edge; touched nodes go through ready, all others
     * start in pending.
     */
    boolean[] touched;
    /**
     * Number of marked unit out-edges per node; computeUpward pushes a source once this drops to
     * zero.
     */
    int[] markedInDegree;
    /**
     * Number of unmarked unit out-edges not yet released; a node may be emitted only when it is
     * zero.
     */
    int[] unmarkedInDegree;
    /**
     * True once the node has been appended to the order; a second emission of a node throws.
     */
    boolean[] visited;

    /**
     * True once the node has been taken from ready, even if it could not be emitted then; isReady
     * requires it, so only nodes already reached can be pushed again when their unmarked count
     * hits zero.
     */
    boolean[] popped;

    /**
     * Worklist of touched nodes waiting to be emitted; pending holds untouched nodes not yet
     * taken.
     */
    NodeList ready;
    ArrayList pending;
    /**
     * Set by takeNode when taking a pending node makes a touched node ready; this ends the pending
     * loop so ready is drained again first.
     */
    boolean sourceFound;

    // This indicates which edges are "marked"
    PropertyReader edgeTest;

    /**
     * Must be set before resetCounters or either ordering method runs, since both read it.
     */
    private void setEdgeTest(final PropertyReader edgeTest) {
        this.edgeTest = edgeTest;
    }

    /**
     * Appends to order without clearing it and has no final cycle check; each marked incoming edge
     * pushes its source straight away, without counting down the source's other marked edges.
     */
    private NodeList computeOrder(final NodeList order) {
        this.resetCounters();

        this.ready = new NodeList();
        this.pending = new ArrayList();

        final NodeList sources = new NodeList();

        for (final NodeCursor nodes = this.context.nodes.cursor(); nodes
                .ok(); nodes.next()) {
            final Node2 n = nodes.node();

            if ((this.touched[n.index()]) && (this.markedInDegree[n.index()] == 0)) {
                sources.add(n);
            }

            if (!this.touched[n.index()]) {
                this.pending.add(n);
            }
        }

        NodeCursor s;

        if (this.useSorter) {
            s = this.sortNodes(sources.cursor());
        } else {
            s = sources.cursor();
        }

        while (s.ok()) {
            this.ready.push(s.node());
            s.next();
        }

        this.visited = new boolean[this.context.nodes.count];
        this.popped = new boolean[this.context.nodes.count];

        while (order.size() < this.context.nodes.count) {

            while (!this.ready.isEmpty()) {
                final Node2 n = this.ready
                        .pollFirst();

                this.popped[n.index()] = true;

                if (this.unmarkedInDegree[n.index()] == 0) {
                    order.add(n);

                    if (this.visited[n.index()]) {
                        throw new RuntimeException(
                                "UpwardGT: already seen node "
                                        + n);
                    } // if

                    this.visited[n.index()] = true;

                    EdgeCursor ea;
                    if (this.useSorter) {
                        ea = this.sortEdges(n.incomingEdges());
                    } else {
                        ea = n.incomingEdges();
                    }

                    for (final EdgeCursor edges = ea; edges
                            .ok(); edges.next()) {
                        final Edge e = edges.edge();

                        if (this.edgeTest.getBoolean(e)) {
                            final Node2 source = e.source;
                            this.ready.push(source);
                        }
                    }

                    for (final EdgeCursor edges = n
                            .incomingEdges(); edges.ok(); edges
                                    .next()) {
                        final Edge e = edges.edge();

                        final Node2 go = e.opposite(n);

                        final int o = go.index();
                        if (!this.visited[o]) {
                            if (this.isFreeEdgeInto(go, e)) {
                                this.unmarkedInDegree[o]--;

                                if (this.isReady(go)) {
                                    this.ready.push(go);
                                }
                            }
                        }

                        this.degrees[o]--;
                    }
                }
            }

            this.sourceFound = false;

            while ((!this.pending.isEmpty())
                    && (!this.sourceFound)) {
                this.collectCandidates(this.candidates, this.chosen);

                if (this.chosen.isEmpty()) {
                    this.collectCandidates(this.pending, this.chosen);
                }

                if (this.chosen.isEmpty()) {
                    throw new RuntimeException(
                            "UpwardGT: Graph contains a directed circle");
                }

                this.takeNode(this.pending, this.chosen,
                        this.candidates, order);
            }
        }

        return order;
    }

    /**
     * Example: a node with 3 unit out-edges, 1 of them marked, gets marked 1 and unmarked 2, and
     * both ends of the marked edge become touched; edges whose side value is not 1 count only in
     * degrees.
     */
    @Override
    protected final void resetCounters() {
        this.touched = new boolean[this.context.nodes.count];
        this.degrees = new int[this.context.nodes.count];
        this.markedInDegree = new int[this.context.nodes.count];
        this.unmarkedInDegree = new int[this.context.nodes.count];

        for (final NodeCursor nodes = this.context.nodes.cursor(); nodes
                .ok(); nodes.next()) {
            final Node2 n = nodes.node();
            int marked = 0;
            int unmarked = 0;

            for (final EdgeCursor edges = n
                    .outEdges(); edges.ok(); edges.next()) {
                final Edge e = edges.edge();
                if (this.isUnitEdge(e)) {
                    if (this.edgeTest.getBoolean(e)) {
                        marked++;
                        this.touched[e.source.index()] = true;
                        this.touched[e.target.index()] = true;
                    } else {
                        unmarked++;
                    }
                }
            }

            // Full degree, reduced by one for each incident incoming edge of an emitted neighbour;
            // collectCandidates uses it as the selection key.
            this.degrees[n.index()] = n.degree();
            this.markedInDegree[n.index()] = marked;
            this.unmarkedInDegree[n.index()] = unmarked;
        }
    }

    /**
     * Fills minimal with every node whose unmarked count is at most zero and whose current degree
     * is smallest. Example: eligible degrees 3, 1 and 1 leave both degree-1 nodes in minimal; if
     * no node is eligible, minimal stays empty.
     */
    @Override
    protected final void collectCandidates(final ArrayList nodes,
            final ArrayList minimal) {
        minimal.clear();
        int minD = Integer.MAX_VALUE;

        for (int i = 0; i < nodes.size(); i++) {
            final Node2 n = (Node2) nodes.get(i);

            final int degree = this.degrees[n.index()];

            if (this.unmarkedInDegree[n.index()] <= 0) {
                if (degree < minD) {
                    minD = degree;
                    minimal.clear();
                }

                if (degree == minD) {
                    minimal.add(n);
                }
            }
        }
    }

    // Moves the node from nodes to order
    @Override
    public final void takeNode(final ArrayList nodes,
            final ArrayList minimal,
            final ArrayList unTouchedCandidates,
            final NodeList order) {
        // With a sorter the sorter's selectNode picks among the tied nodes; otherwise the first
        // collected node is taken.
        final Node2 n;

        if (this.useSorter) {
            n = this.selectNode(minimal);
        } else {
            n = (Node2) minimal.get(0);
        }

        int i;
        if ((i = nodes.indexOf(n)) >= 0) {
            nodes.remove(i);
        }

        order.add(n);
        this.visited[n.index()] = true;

        // The candidate list is rebuilt from this node's unvisited untouched neighbours, so the
        // next round prefers them over the whole pending list.
        unTouchedCandidates.clear();

        for (final EdgeCursor edges = n
                .incomingEdges(); edges.ok(); edges.next()) {
            final Edge e = edges.edge();

            final Node2 go = e.opposite(n);

            final int o = go.index();

            if (!this.visited[o]) {
                if (this.isFreeEdgeInto(go, e)) {
                    this.unmarkedInDegree[o]--;

                    if (this.isReady(go)) {
                        this.ready.push(go);

                        // Signals the caller to stop taking pending nodes and drain ready first.
                        this.sourceFound = true;
                    }
                }

                if (!this.touched[o]) {
                    unTouchedCandidates.add(go);
                }
            }

            this.degrees[o]--;
        }
    }

    /**
     * Copies the cursor into an array, sorts it with the sorter and returns a cursor over the
     * sorted copy.
     */
    private EdgeCursor sortEdges(final EdgeCursor edges) {
        final Edge[] edArr = new EdgeList(edges).toArray();
        this.sorter.sortEdges(edArr);
        return new EdgeList(edArr).cursor();
    }

    /**
     * Same copy-and-sort scheme as sortEdges, for nodes.
     */
    private NodeCursor sortNodes(final NodeCursor nodes) {
        final Node2[] cArr = new NodeList(nodes).toArray();
        this.sorter.sortNodes(cArr);
        return new NodeList(cArr).cursor();
    }

    /**
     * Ready means touched, already popped once, and with no unmarked unit out-edges left.
     */
    private boolean isReady(final Node2 node) {
        if (this.touched[node.index()] && this.popped[node.index()]
                && (this.unmarkedInDegree[node.index()] == 0)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A free edge is an unmarked unit edge leaving node; releasing one lowers node's unmarked
     * count.
     */
    private boolean isFreeEdgeInto(final Node2 node, final Edge edge) {
        if (!this.edgeTest.getBoolean(edge)
                && this.isUnitEdge(edge)
                && (edge.source == node)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Side value 1 marks a unit edge; other values are ignored by all counters.
     */
    private boolean isUnitEdge(final Edge e) {
        if (this.sideFunction.getInt(e) == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Clears the order, recounts all counters and emits every node or throws when the graph has a
     * directed cycle.
     */
    @Override
    public final void computeUpward(final NodeList order) {
        order.clear();

        this.resetCounters();

        this.ready = new NodeList();
        this.pending = new ArrayList();

        final NodeList sources = new NodeList();

        for (final NodeCursor nodes = this.context.nodes.cursor(); nodes
                .ok(); nodes.next()) {
            final Node2 n = nodes.node();

            // Start points: touched nodes with no marked unit out-edges.
            if ((this.touched[n.index()]) && (this.markedInDegree[n.index()] == 0)) {
                sources.add(n);
            }

            if (!this.touched[n.index()]) {
                this.pending.add(n);
            }
        }

        NodeCursor s;

        if (this.useSorter) {
            s = this.sortNodes(sources.cursor());
        } else {
            s = sources.cursor();
        }

        while (s.ok()) {
            this.ready.push(s.node());
            s.next();
        }

        this.visited = new boolean[this.context.nodes.count];
        this.popped = new boolean[this.context.nodes.count];

        // Alternates between draining ready and taking pending nodes until every node is in the
        // order.
        while (order.size() < this.context.nodes.count) {

            while (!this.ready.isEmpty()) {
                final Node2 n = this.ready
                        .pollFirst();

                this.popped[n.index()] = true;

                // A popped node with unmarked edges left is not emitted; it comes back through
                // isReady when its last free edge is released.
                if (this.unmarkedInDegree[n.index()] == 0) {
                    order.add(n);

                    if (this.visited[n.index()]) {
                        throw new RuntimeException(
                                "UpwardGT: already seen node "
                                        + n);
                    } // if

                    this.visited[n.index()] = true;

                    EdgeCursor ea;

                    if (this.useSorter) {
                        ea = this.sortEdges(n.incomingEdges());
                    } else {
                        ea = n.incomingEdges();
                    }

                    for (final EdgeCursor edges = ea; edges
                            .ok(); edges.next()) {
                        final Edge e = edges.edge();

                        // A marked unit edge pushes its source once all its marked unit out-edges
                        // are emitted. The unmarked count is only checked when the source is popped.
                        if (this.edgeTest.getBoolean(e)) {
                            final Node2 source = e.source;
                            if (!this.isUnitEdge(e)
                                    || (--this.markedInDegree[source.index()] == 0)) {
                                this.ready.push(source);
                            }
                        }
                    }

                    // Releases free edges leaving the neighbours; degrees drop for every
                    // neighbour, visited or not.
                    for (final EdgeCursor edges = n
                            .incomingEdges(); edges.ok(); edges
                                    .next()) {
                        final Edge e = edges.edge();

                        final Node2 go = e.opposite(n);

                        final int o = go.index();
                        if (!this.visited[o]) {
                            if (this.isFreeEdgeInto(go, e)) {
                                this.unmarkedInDegree[o]--;

                                if (this.isReady(go)) {
                                    this.ready.push(go);
                                }
                            }
                        }

                        this.degrees[o]--;
                    }
                }
            }

            this.sourceFound = false;

            // Takes pending nodes until one of them makes a touched node ready or pending is
            // empty; no eligible node at all means a cycle.
            while ((!this.pending.isEmpty())
                    && (!this.sourceFound)) {
                this.collectCandidates(this.candidates, this.chosen);

                if (this.chosen.isEmpty()) {
                    this.collectCandidates(this.pending, this.chosen);
                }

                if (this.chosen.isEmpty()) {
                    throw new RuntimeException(
                            "UpwardGT: Graph contains a directed circle");
                }

                this.takeNode(this.pending, this.chosen,
                        this.candidates, order);
            }

            // Nothing left to drain or take while nodes are still missing means the remaining
            // nodes wait on each other.
            if (this.ready.isEmpty() && this.pending.isEmpty()
                    && (order.size() < this.context.nodes.count)) {
                throw new RuntimeException(
                        "UpwardGT: Graph contains a directed circle");
            }
        }

    }
}
