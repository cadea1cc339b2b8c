/*
 * Gives each listed edge its final route, built from the points of the edges in its payload or
 * edge list. computeChains first runs a BoundsUpdater over the spanning tree, fitting each group
 * node to its face, then processEdges builds each edge's chain and turns its first and last points
 * into source and target points and the rest into bends. The visitor reads the builder's context,
 * graph and tree through its package-private fields.
 */
package fentaro;

public final class ChainBuilder {
    public ChainBuilder(MeshAttributes context, EdgeList edges) {
        this.context = context;
        this.graph = (LayoutGraph) this.context.graph;
        this.nodeInfo = this.context.borders;
        this.edges = edges;
    }

    private static void buildChains(MeshAttributes context, EdgeList edges) {
        ChainBuilder builder = new ChainBuilder(context, edges);
        Traversal2.traverse(new BoundsUpdater(builder, (byte) 0), builder.nodeInfo);
        builder.processEdges();
    }

    final void computeChains() {
        BoundsUpdater visitor = new BoundsUpdater(this, (byte) 0);
        
        Traversal2.traverse(visitor, this.nodeInfo);
        this.processEdges();
    }

    private void processEdges() {
        EdgeCursor ec = this.edges.firstValue();

        while (ec.hasCurrent()) {
            EdgeList edgeList = new EdgeList();
            Edge e = ec.current();
            
            if (!this.graph.containsEdge(e)) {
                this.graph.reinsertEdge(e);
            }

            LinkedNodeList chain = null;
            EdgeList original = this.context.getEdgeList(e);
            
            // With an edge list, the chain of its lastValue() piece is followed by that of its
            // lastNode() piece, so the points where the two meet stay in as bends.
            if (original != null) {
                chain = this.collectChain(original.lastValue());
                LinkedNodeList secondChain = this.collectChain(original.lastNode());
                chain.addAll(secondChain);
            } else {
                chain = this.collectChain(e);
            }

            Point start = (Point) chain.head.value;
            Point end = (Point) chain.tail.value;
            
            this.graph.setSourcePoint(e, start);
            this.graph.setTargetPoint(e, end);

            // collectChain always adds a start and an end point, so after taking them off only the
            // interior points remain as bends.
            chain.removeNode(chain.head);
            chain.removeNode(chain.tail);

            this.graph.setPoints(e, chain);
            ec.advance();
        }
    }

    final LinkedNodeList collectChain(Edge e) {
        LinkedNodeList chain = new LinkedNodeList();
        EdgeList temp;
        // A redirected edge takes its payload from the redirect target, with locked edges removed
        // from that payload list itself.
        Edge original = this.context.getRedirectTarget(e);
        
        if (original != null) {
            temp = this.context.getPayload(original);
            EdgeCursor ec = temp != null ? temp.firstValue() : null;
            
            while (ec != null && ec.hasCurrent()) {
                Edge current = ec.current();
                
                if (this.context.isLocked(current)) {
                    temp.remove(current);
                }
                ec.advance();
            }
        } else {
            temp = this.context.getPayload(e);
        }

        if (temp == null) {
            temp = new EdgeList(e);
        }

        // The chain is the first edge's start point, every edge's interior points in list order,
        // then the last edge's end point.
        EdgeCursor ec = temp.firstValue();
        ec.moveToFirst();
        chain.add(this.graph.startPoint(ec.current()));

        while (ec.hasCurrent()) {
            Edge current = ec.current();
            chain.addAll(this.graph.interiorPoints(current));
            ec.advance();
        }

        ec.moveToLast();
        chain.addLast(this.graph.endPoint(ec.current()));
        return chain;
    }

    private void runVisitor() {
        BoundsUpdater visitor = new BoundsUpdater(this, (byte)0);
        Traversal2.traverse(visitor, this.nodeInfo);
    }

    private static LayoutGraph getGraph(ChainBuilder builder) {
        return builder.graph;
    }

    private static MeshAttributes getContext(ChainBuilder builder) {
        return builder.context;
    }

    MeshAttributes context;
    LayoutGraph graph;
    SpanningTree nodeInfo;
    EdgeList edges;
}
