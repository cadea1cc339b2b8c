package fentaro;

/**
 * Provides <code>Iterable</code> views on the elements of a
 * <code>Graph</code> and on the neighbourhood of a <code>Node2</code>, so
 * they can be used in for-each loops. Each call creates a new view.
 */
public final class Views {
  /**
   * Holds static helpers only and is never instantiated.
   */
  private Views() {
    /* nada */
  }
  
  /**
   * Returns the nodes of a graph, e.g. for
   * "for (Node2 n : Views.nodesOf(g)) {}".
   * @param g the graph.
   * @return the nodes of the graph.
   */
  private static Iterable<Node2> nodesOf(final Graph g) {
    // The graph is asked for a new iterator each time the view is iterated, so one view can serve
    // several loops.
    return new NodeIterable(g);
  }

  
  /**
   * Returns the edges of a graph, e.g. for
   * "for (Edge e : Views.edgesOf(g)) {}".
   * @param g the graph.
   * @return the edges of the graph.
   */
  private static Iterable<Edge> edgesOf(final Graph g) {    
    return new EdgeIterable(g);
  }
  
  
  /**
   * Returns the outgoing edges of a node.
   * @param node the node.
   * @return the outgoing edges of the node.
   */
  private static Iterable<Edge> outgoingEdges(final Node2 node) {    
    // The node's cursor is requested when iteration starts, not here. Each loop therefore sees the
    // edges present at that moment.
    return new OutgoingEdgeIterable(node);
  }
  
  
  /**
   * Returns the incoming edges of a node.
   * @param node the node.
   * @return the incoming edges of the node.
   */
  private static Iterable<Edge> incomingEdges(final Node2 node) {    
    return new IncomingEdgeIterable(node);
  }
  
  
  /**
   * Returns the edges adjacent to a node.
   * @param node the node.
   * @return the edges adjacent to the node.
   */
  private static Iterable<Edge> adjacentEdges(final Node2 node) {    
    return new AdjacentEdgeIterable(node);
  }
  
  
  /**
   * Returns the successor nodes of a node.
   * @param node the node.
   * @return the successors of the node.
   */
  private static Iterable<Node2> successors(final Node2 node) {    
    // Works like the edge views: successors are fetched again for each loop, not captured now.
    return new SuccessorIterable(node);
  }
  
  
  /**
   * Returns the predecessor nodes of a node.
   * @param node the node.
   * @return the predecessors of the node.
   */
  private static Iterable<Node2> predecessors(final Node2 node) {    
    return new PredecessorIterable(node);
  }

}
