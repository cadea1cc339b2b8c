package fentaro;

/**
 * Strategy for steps of the hierarchic layout.
 */
interface LayoutStrategy {
    /**
     * @param hints Graph context
     * @param plan Layers
     * @param viewMapper Graph mapping
     */
    void layoutGraph(LayoutGraph hints, LayerList plan, EdgeVertexMapper viewMapper);

    /**
     * Takes the Node3 entryPoint, its port context, the layering graph and the edge to route.
     * Unlike routeBetweenPorts, no layering node is passed.
     */
    void routeFromPort(Node3 entryPoint, TileContext portC, LayeringGraph gv, Edge incomingEdge);

    /**
     * Takes the same inputs as routeFromPort plus the layering node lv, with le as the edge to
     * route.
     */
    void routeBetweenPorts(Node3 entryPoint, TileContext portC, LayeringGraph gv, Node2 lv, Edge le);

    /**
     * @param plan Layers
     * @param viewMapper Graph mapping
     * @param gv Layering graph
     */
    void assignLayers(LayerList plan, EdgeVertexMapper viewMapper, LayeringGraph gv);

    /**
     * @param gv Layering graph
     */
    void finishLayer(
            LayeringGraph gv
    );

    /**
     * @param hints Graph context
     * @param plan Layers
     * @param viewMapper Graph mapping
     * @param gv Layering graph
     */
    void applyLayout(
            LayoutGraph hints,
            LayerList plan,
            EdgeVertexMapper viewMapper,
            LayeringGraph gv
    );

    /**
     * @param gv Layering graph
     */
    void prepareLayout(LayeringGraph gv);

    /**
     * @param hints Graph context
     * @param viewMapper Graph mapping
     * @param gv Layering graph
     */
    void placeNodes(
            LayoutGraph hints,
            EdgeVertexMapper viewMapper,
            LayeringGraph gv);

    /**
     * @param gv Layering graph
     */
    void cleanupLayout(LayeringGraph gv);
}
