/*
 * Both methods take the mapper and the LayeringGraph factory, through which a stage edits edges
 * and port constraints.
 */
package fentaro;

/**
 * A step of the layered layout that works on the port constraints of the edges: once after the
 * layering, on the graph and its edge data, and once after the sequencing, on the layers in their
 * order.
 */
public interface LayeredPortStage {

  void prepare(LayoutGraph graph, EdgeVertexMapper mapper, LayeringGraph factory);

  void layoutGraph(LayoutGraph graph, LayerList layers, EdgeVertexMapper mapper, LayeringGraph factory);
}
