/*
 * Declares a step with a setup call over the layers, a gap measurement between two nodes of one
 * layer node, and a closing call.
 */
package fentaro;

public interface LayoutStep3 {
    void prepare(LayoutGraph layoutGraph, LayerList layerList, EdgeVertexMapper edgeVertexMapper);

    double measureGap(LayoutGraph layoutGraph, Node3 layerNode, EdgeVertexMapper edgeVertexMapper, Node2 first, Node2 second);

    void finish(LayoutGraph layoutGraph, LayerList layerList, EdgeVertexMapper edgeVertexMapper);
}
