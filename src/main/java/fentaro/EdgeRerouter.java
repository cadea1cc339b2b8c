/*
 * Holds a Flags2 embedding and optional weights. Each call builds a new EdgeRouter4 that gets the
 * weights as they are at that moment, so weights must be set before reroute. The one-argument
 * reroute inserts only hidden edges. The two-argument form removes and reinserts every listed edge
 * each round, and judges a round by the weight of the other edges crossed.
 */
package fentaro;

/**
 * Puts edges into a planar embedding along the cheapest way through its faces (see EdgeRouter4),
 * crossing each edge at the cost weights gives it, and routes edges anew while that makes them
 * cheaper.
 */
final class EdgeRerouter {
    final Flags2 info;
    PropertyReader weights;

    EdgeRerouter(Flags2 info) {
        this.info = info;
    }

    /** Inserts the edges of the list that are hidden. */
    final void reroute(EdgeList edges) {
        EdgeRouter4 router = newRouter();
        for (EdgeCursor ec = edges.firstValue(); ec.hasCurrent(); ec.advance()) {
            Edge e = ec.current();
            // An edge counts as hidden when it belongs to a graph other than the embedding's and
            // has no chainEdges entry yet. Any other edge is left alone.
            if (e.graph != info.getGraph() && info.chainEdges.get(e) == null) {
                router.insert(e);
            }
        }
    }

    /**
     * Takes each edge of the list out, with its pieces and crossing nodes, and inserts it again
     * along the cheapest way; rounds go on while they make the summed cost of the list's edges
     * smaller, at most iterations rounds (-1: no bound).
     */
    final void reroute(int iterations, EdgeList edges) {
        EdgeRouter4 router = newRouter();
        // The total is taken before the first round so that round 1 has something to beat.
        int total = cost(edges);
        boolean better = true;
        // iterations 0 runs no round, and a negative value stops only when a round fails to lower
        // the total. With totals 10, 7, 7, round 1 gives 7, below 10, so the loop goes on; round 2
        // gives 7, not below 7, so it stops. The round that ends the loop stays applied.
        for (int round = 0; better && (iterations < 0 || round < iterations); round++) {
            for (EdgeCursor ec = edges.firstValue(); ec.hasCurrent(); ec.advance()) {
                Edge e = ec.current();
                // e is taken out of the embedding before it is inserted again, so the router
                // places it into the embedding without e's old pieces.
                remove(e);
                router.insert(e);
            }
            int after = cost(edges);
            better = after < total;
            total = after;
        }
    }

    private int cost(EdgeList edges) {
        int c = 0;
        for (EdgeCursor ec = edges.firstValue(); ec.hasCurrent(); ec.advance()) {
            c += cost(ec.current());
        }
        return c;
    }

    private EdgeRouter4 newRouter() {
        EdgeRouter4 router = new EdgeRouter4(info, null, null, null);
        router.weights = weights;
        return router;
    }

    // The summed cost of the edges e crosses: at each crossing node, the weight of the other edge.
    private int cost(Edge e) {
        EdgeList pieces = (EdgeList) info.chainEdges.get(e);
        // An edge that was never split into pieces has no crossings and costs 0.
        if (pieces == null) {
            return 0;
        }
        int c = 0;
        for (EdgeCursor ec = pieces.firstValue(); ec.hasCurrent(); ec.advance()) {
            Node2 w = ec.current().target;
            // The piece ending at e's own target is the last one and marks no crossing.
            if (w == e.target) {
                continue;
            }
            // At a crossing node, each outgoing edge owned by a different chain adds that owner's
            // weight, or 1 without weights. e's own piece and redirected edges add nothing, so
            // crossing one edge of weight 3 costs 3.
            for (Edge d = w.firstOut; d != null; d = d.nextOut) {
                Edge owner = info.chainOwner(info.getOriginal(d));
                if (owner != null && owner != e && !info.isRedirected(d)) {
                    c += weights != null ? weights.getInt(owner) : 1;
                }
            }
        }
        return c;
    }

    // Takes e out of the embedding: its pieces go, and each crossing node joins the halves of the
    // other edge again.
    private void remove(Edge e) {
        EdgeList pieces = (EdgeList) info.chainEdges.remove(e);
        // An edge without pieces is simply restored before the refresh.
        if (pieces == null) {
            info.restoreEdge(e);
            info.refresh();
            return;
        }
        info.chains.remove(e);
        // Crossing nodes are gathered while the pieces are walked, and restored only after every
        // piece of e is back.
        NodeList crossings = new NodeList();
        for (EdgeCursor ec = pieces.firstValue(); ec.hasCurrent(); ec.advance()) {
            Edge p = ec.current();
            if (p.target != e.target) {
                crossings.add(p.target);
            }
            info.restoreEdge(p);
        }
        for (NodeIterator it = crossings.nodes(); it.hasCurrent(); it.advance()) {
            info.restoreNode(it.node());
        }
        // refresh runs once, at the end of each removal.
        info.refresh();
    }
}
