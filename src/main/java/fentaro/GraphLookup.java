/*
 * Resolves node and edge objects to their layout data through the layouter's current graph state,
 * whose graph is cast to GraphAdapter. An object that already is a node or edge of that graph is
 * used directly; any other object is mapped with getNodeFor or getEdgeFor. When the layouter has
 * no graph state, lookups give null, and a null object throws NullPointerException.
 */
package fentaro;

public final class GraphLookup extends BufferedLayoutUpdater {
 public GraphLookup( final OrganicLayouter layouter ) {
        this.layouter= layouter;
    }

 private GraphAdapter getAdapter() {
     final LayoutGraphView state= this.layouter.graphState;
     if ( state == null ) {
         return null;
     }
     return (GraphAdapter) state.getGraph();
 }

 private Node2 toNode( Object obj ) {
     if ( obj == null ) {
         throw new NullPointerException("Node must not be null");
     }
     final GraphAdapter adapter= this.getAdapter();
     if ( adapter == null ) {
         return null;
     }
     return adapter.getNodeFor(obj);
 }

 private Edge toEdge(Object obj) {
        if (obj == null) {
            throw new NullPointerException("Edge must not be null");
        }
        final GraphAdapter adapter = this.getAdapter();
        if (adapter == null) {
            return null;
        }
        return adapter.getEdgeFor(obj);
    }

    private LayoutNode2 nodeDataOf(Node2 n) {
        if ((n = this.toNode(n)) == null) {
            return null;
        }
        // A node with no graph gets null, and so does any lookup that throws NullPointerException
        // while fetching the layout.
        if (n.graph == null) {
            return null;
        }
        final LayoutGraphView state = this.layouter.graphState;
        try {
            return state.getNodeLayout(n);
        } catch (NullPointerException e) {
            return null;
        }
    }

    private EdgeView2 edgeDataOf(Edge e) {
        if ((e = this.toEdge(e)) == null) {
            return null;
        }
        if (e.graph == null) {
            return null;
        }
        final LayoutGraphView state = this.layouter.graphState;
        try {
            return state.getEdgeLayout(e);
        } catch (NullPointerException ex) {
            return null;
        }
    }

    @Override
    public final Link findNodeState(final LayoutMetrics state, final Object o) {
        // Returns edge layout data: an edge of the adapter graph is used as is, and any other
        // object goes through toEdge.
        return state.getEdgeData(
                (o instanceof Edge && ((Edge) o).graph == this.getAdapter()) ? (Edge) o : this.toEdge(o)
        );
    }

    @Override
    public final Vertex2 getNodeState(final LayoutMetrics state, final Object o) {
        // The identity check against the adapter graph stops a node of another graph from being
        // used directly; such a node is mapped through getNodeFor like any other object.
        final Node2 n = (o instanceof Node2 && ((Node2) o).graph == this.getAdapter()) ? (Node2) o : this.toNode(o);
        if (n == null) {
            return null;
        }
        return state.getVertexData(n);
    }
}
