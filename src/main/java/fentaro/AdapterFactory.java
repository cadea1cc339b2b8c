/*
 * Adapts copying into a GraphAdapter. Node and edge creation pass the element being copied to the
 * adapter's createNode or createEdge, which map it as a source object and copy its layout data.
 * getGraph builds a fresh adapter over a new CachedGraph, and the begin and end copy hooks do no
 * work.
 */
package fentaro;

import java.util.Map;

final class AdapterFactory implements GraphFactory {
    final GraphAdapter adapter;

    AdapterFactory(final GraphAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    public final Node2 createNode(final Graph graph, final Node2 node2) {
        // The graph argument is ignored, and the node from the copied graph itself becomes the
        // source object that the adapter maps.
        return this.adapter.createNode((Object) node2);
    }

    @Override
    public final Edge createEdge(final Graph graph, final Node2 node2, final Node2 node3, final Edge edge) {
        // Only the edge is passed on, because the adapter's createEdge finds the endpoints itself
        // by looking up the source and target of this edge.
        return this.adapter.createEdge((Object) edge);
    }

    @Override
    public final Graph getGraph() {
        return new GraphAdapter(new CachedGraph());
    }

    @Override
    public final void beginCopy(final Graph graph, final Graph graph2) {
    }

    @Override
    public final void endCopy(final Graph graph, final Graph graph2, final Map map, final Map map2) {
    }

}
