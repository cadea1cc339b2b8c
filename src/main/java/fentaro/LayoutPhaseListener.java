package fentaro;

/**
 * Listener for per-layer edge routing.
 */
public interface LayoutPhaseListener {
    /**
     * Called before the edges of a layer are handled.
     *
     * @param hints Graph context
     * @param viewMapper Graph mapping
     */
    void beforeLayer(LayoutGraph hints, EdgeVertexMapper viewMapper);

    /**
     * Called for an edge of the current layer.
     *
     * @param hints Graph context
     * @param viewMapper Graph mapping
     * @param layerEdge The edge
     */
    void visitEdge(LayoutGraph hints, EdgeVertexMapper viewMapper, Edge layerEdge);

    /**
     * Called after the edges of a layer are handled.
     *
     * @param hints Graph context
     * @param viewMapper Graph mapping
     */
    void afterLayer(LayoutGraph hints, EdgeVertexMapper viewMapper);
}
