package fentaro;

/**
 * Simply retrieves the view objects in the default way.
 */
public final class DirectViewAccessor extends BufferedLayoutUpdater {
    @Override
    public final Vertex2 getNodeState(final LayoutMetrics metrics, final Object node) {
        // The object must already be a Node, or the cast throws. No adapter mapping takes place.
        return metrics.getVertexData((Node2) node);
    }

    @Override
    public final Link findNodeState(final LayoutMetrics metrics, final Object e) {
        // The object must already be an Edge, or the cast throws.
        return metrics.getEdgeData((Edge) e);
    }
}
