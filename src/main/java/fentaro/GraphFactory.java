package fentaro;

import java.util.Map;

/**
 * Creates the graph, nodes and edges of a copy made by a
 * {@link fentaro.GraphCopier2}.
 * 
 * {@link fentaro.GraphFactory#getGraph()} supplies the graph to copy into.<br>
 * 
 * {@link fentaro.GraphFactory#createNode(Graph, Node2)} is called for each
 * node to copy.<br>
 * 
 * {@link fentaro.GraphFactory#createEdge(Graph, Node2, Node2, Edge)}
 * is called for each edge to copy.<br>
 * 
 * {@link fentaro.GraphFactory#beginCopy(Graph, Graph)} is called before and
 * {@link fentaro.GraphFactory#endCopy(Graph, Graph, java.util.Map, java.util.Map)}
 * after the copy process.
 *  
 *  @see fentaro.GraphCopier2
 */
public interface GraphFactory {
  /**
   * Called prior to the copy operation.
   * 
   * @param originalGraph The original "source" graph.
   * @param resultGraph The "target" graph.
   */
  void beginCopy(Graph originalGraph, Graph resultGraph);


  /**
   * Called after all elements have been copied.
   * 
   * @param originalGraph The original "source" graph.
   * @param resultGraph The "target" graph.
   * @param oldNodesToNewNodesMap A map mapping instances of Node2 from the
   *     original graph to instances of Node2 in the resulting graph.
   * @param oldEdgesToNewEdgesMap A map mapping instances of Edge from the
   *     original graph to instances of Edge in the resulting graph.
   */
  void endCopy(Graph originalGraph, Graph resultGraph,
                  Map oldNodesToNewNodesMap,
                  Map oldEdgesToNewEdgesMap);


  /** 
   * Creates a new Node2 instance in {@code graph} as a copy of
   * {@code prototype}.
   * 
   * @param graph The graph to create a new Node2 instance in.
   * @param prototype The node to copy.
   * @return The created node instance.
   */
  Node2 createNode(Graph graph, Node2 prototype);

  /**
   * Creates a new Edge instance in {@code graph} connecting nodes
   * {@code sourceIn} and {@code targetIn} as a copy of {@code prototype}.
   * 
   * @param graph The graph to create a new Edge instance in.
   * @param sourceIn The new edge's source node.
   * @param targetIn The new edge's target node.
   * @param prototype The edge to copy.
   * @return The created edge instance.
   */
  Edge createEdge(Graph graph, Node2 sourceIn, Node2 targetIn, Edge prototype);


  /** 
   * Supplies the graph that a copy is made into.
   * 
   * @return The resulting graph.
   */
  Graph getGraph();

}
