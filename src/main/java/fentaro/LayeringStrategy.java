/*
 * One-method contract; implementations fill the given layer list in place rather than returning
 * one.
 */
package fentaro;

/**
 * First phase of the layered layout: puts every node of the graph into a layer of the layer list.
 * The mapper creates the layers and the helper nodes the layering needs.
 */
public interface LayeringStrategy {
    void apply(LayoutGraph graph, LayerList layers, EdgeVertexMapper mapper);
}
