package fentaro;

final class NodeReachability {
    /**
     * The markers are compared by reference; VISITING and VISITED are fresh objects, so no other
     * map value can equal them.
     */
    private static final Object UNVISITED;

    private final static Object VISITING;

    private static final Object VISITED;

    static {
        UNVISITED = null;
        VISITING = new Object();
        VISITED = new Object();
    }

    /**
     * Collects nodes of <code>graph</code> which are reachable from source
     * nodes, in the order in which their traversal is finished. A node is
     * considered here as a source iff none of its incoming edges is accepted
     * by <code>store</code>.
     * 
     * @param graph
     *                    the graph to work on.
     */
    public static NodeList collectReachable(final Graph graph,
            final PropertyStore store) {
        final NodeList stack = new NodeList();
        final NodeList reachable = new NodeList();

        final NodeMap m = graph.createNodeMap();

        // Sources are tried in graph order, and nodes reached from an earlier source are skipped
        // later. Nodes reachable from no source, such as those on an accepted cycle without one,
        // are left out.
        for (final NodeCursor nodes = graph.nodes
                .cursor(); nodes.ok(); nodes.next()) {
            final Node2 v = nodes.node();

            int deg = 0;

            for (final EdgeCursor edges = v
                    .incomingEdges(); edges.ok(); edges
                            .next()) {
                if (store.getBoolean(edges.edge())) {
                    deg++;
                }
            }

            // v is a source iff there is no accepted incoming edge
            if (deg == 0) {
                stack.push(v);

                // On its first poll a node is marked VISITING and pushed back before its unvisited
                // successors. When it is polled again while VISITING, it is finished and added to
                // reachable. Polling a VISITED node does nothing, so duplicates on the stack do no
                // harm.
                while (!stack.isEmpty()) {
                    final Node2 u = stack
                            .pollFirst();

                    if (m.get(u) == NodeReachability.VISITING) {
                        m.set(u, NodeReachability.VISITED);
                        reachable.push(u);
                    } else if (m
                            .get(u) == NodeReachability.UNVISITED) {
                        m.set(u, NodeReachability.VISITING);
                        stack.push(u);

                        // allEdges also yields incoming edges, but their target is u itself, which
                        // is already VISITING. Only accepted outgoing edges add nodes.
                        for (final EdgeCursor edges = u
                                .allEdges(); edges
                                        .ok(); edges.next()) {
                            final Edge e = edges.edge();
                            if (store.getBoolean(e)) {
                                final Node2 w = e.target;
                                if (m.get(w) == NodeReachability.UNVISITED) {
                                    stack.push(w);
                                }
                            }
                        }
                    }
                }
            }
        }
        // The map is disposed before returning; the result does not depend on it.
        graph.disposeNodeMap(m);
        return reachable;
    } // method
}
