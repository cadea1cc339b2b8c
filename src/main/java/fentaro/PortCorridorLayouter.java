package fentaro;

import java.util.HashSet;
import java.util.Set;

/**
 * <code>PortCorridorLayouter</code> restricts the work of a wrapped
 * <code>OrthogonalEdgeRouter</code> to the area around the elements selected for
 * partial routing. Edges and nodes outside that area are removed for the duration
 * of the main layout, and four channel nodes frame the area.
 *
 * <h3>Behavior</h3>
 * The filter is only applied if the core <code>Layouter</code> or some
 * <code>Filter</code> in its chain is an <code>OrthogonalEdgeRouter</code> whose
 * routing mode is not <code>0</code>, and if the size of the input graph (number of
 * nodes plus number of edges) reaches a threshold (default is 200). Otherwise the
 * core layouter is applied to the whole graph.
 */
public final class PortCorridorLayouter extends AbstractDelegatingFilter {

  // minimum number of (nodes + edges) for filter to be applied
  private int threshold = 200;

  /**
   * Creates the filter around the given core layouter.
   * @param filter non-null filter.
   */
  public PortCorridorLayouter(final Filter filter) {
    this.setFilter(filter);
  }
    
  @Override
  public final boolean accept(final LayoutGraph graph) {
    return this.getFilter().accept(graph);
  }
    
  @Override
  public final void apply(final LayoutGraph graph) {
    
    // The router is looked up before the size check, so even a graph below the threshold throws
    // when no router is in the chain.
    OrthogonalEdgeRouter orthogonalRouter = this.findOrthogonalRouter();
        
    if (orthogonalRouter == null)
      throw new IllegalStateException("No OrthogonalEdgeRouter in coreLayouter");
    
    // Below the threshold, or with routing mode 0, the whole graph goes to the core layouter
    // unchanged.
    if (!this.meetsThreshold(graph, orthogonalRouter)) {
      this.getFilter().apply(graph);
      return;
    }
    
    // collect the nodes concerned by the partial routing
    NodeList nodeList = new NodeList();
    // Mode 4 collects the nodes marked true under the router's node key, plus their children. A
    // node can be added more than once.
    if (orthogonalRouter.routingMode == 4) {
      PropertyReader pr;
      if ((pr = graph.getPropertyReader(orthogonalRouter.nodeKey)) != null) {
        NodeCursor nc = graph.nodes.cursor();
        while (nc.hasCurrent()) {
          if (pr.getBoolean(nc.current()) == true) {
            nodeList.add(nc.current());
            // also add the nodes reached from the marked node
            NodeCursor subNodes = nc.current().children();
            while (subNodes.hasCurrent()) {
              nodeList.add(subNodes.current());
              subNodes.advance();
            }    
          }
          nc.advance();
        }
      }
    } else if (orthogonalRouter.routingMode == 2) {
      // Mode 2 collects both endpoints of every edge marked true under the router's edge key.
      PropertyReader pr;
      if ((pr = graph.getPropertyReader(orthogonalRouter.edgeKey)) != null) {
        
        for (final EdgeCursor ec = graph.edges.cursor(); ec.hasCurrent(); ec.advance()) {
          if (pr.getBoolean(ec.current()) == true) {
            nodeList.add(ec.current().source);
            nodeList.add(ec.current().target);
          }
        }
      }    
    }
    
    // expand concerned area
    Bounds2 areaOfInterest = GraphLayoutUtils.nodesBounds(
        graph,
        nodeList.cursor()
    );
    // The margin is at least 50. For example, spacing 4 gives max(20, 50) = 50, and spacing 15
    // gives 75. It is applied on every side, so width and height each grow by twice the margin.
    double bboxExtend = 
      Math.max(5 * orthogonalRouter.getSpacing(), 50);
    areaOfInterest.setBounds(
        areaOfInterest.getX() - bboxExtend,
        areaOfInterest.getY() - bboxExtend,
        areaOfInterest.getWidth() + 2*bboxExtend,
        areaOfInterest.getHeight() + 2*bboxExtend
    );
    
    // remove objects and edges outside
    GraphRemover remover = new GraphRemover(graph);
    // Edges are handled first so that the node pass can keep the endpoints of every edge still
    // touching the area.
    Set<Node2> endPoints = new HashSet<Node2>();
    EdgeCursor ec = graph.edges.cursor();
    while (ec.hasCurrent()) {
      Edge edge = ec.current();
      if (GraphLayoutUtils.intersectsRect(graph, edge, areaOfInterest)) {
        endPoints.add(edge.source);
        endPoints.add(edge.target);
      } else {
        remover.removeEdge(edge);
      }
      ec.advance();
    }
    
    // Only nodes that lie outside the area and are not an endpoint of a kept edge are removed.
    NodeCursor nc = graph.nodes.cursor();
    while (nc.hasCurrent()) {
      Node2 node = nc.current();
      Bounds4 nodeBounds = graph.getBounds(node);
      if (!areaOfInterest.intersects(
          nodeBounds.getX(),
          nodeBounds.getY(),
          nodeBounds.getWidth(),
          nodeBounds.getHeight()))
      {
        // endpoints of kept edges stay in the graph
        if (!endPoints.contains(node))
          remover.removeNode(node);
      }
      nc.advance();
    }
    
    // add four channel nodes around the area
    Node2 leftChannelNode = graph.createNode();
    // Each channel node is 10 thick and sits just outside the area. It overhangs by 10 at both
    // ends so the four meet at the corners. For example, the left node spans y - 10 to y + h + 10.
    graph.setNodeSize(leftChannelNode, 10, 20 + areaOfInterest.getHeight());
    graph.setNodeLocation(leftChannelNode, areaOfInterest.getX() - 10, areaOfInterest.getY() - 10);
    
    Node2 rightChannelNode = graph.createNode();
    graph.setNodeSize(rightChannelNode, 10, 20 + areaOfInterest.getHeight());
    graph.setNodeLocation(rightChannelNode, areaOfInterest.getX() + areaOfInterest.getWidth(), areaOfInterest.getY() - 10);
    
    Node2 topChannelNode = graph.createNode();
    graph.setNodeSize(topChannelNode, 20 + areaOfInterest.getWidth(), 10);
    graph.setNodeLocation(topChannelNode, areaOfInterest.getX() - 10, areaOfInterest.getY() - 10);

    Node2 bottomChannelNode = graph.createNode();
    graph.setNodeSize(bottomChannelNode, 20 + areaOfInterest.getWidth(), 10);
    graph.setNodeLocation(bottomChannelNode, areaOfInterest.getX() - 10, areaOfInterest.getY() + areaOfInterest.getHeight());

    // apply filter
    this.getFilter().apply(graph);

    // remove channel nodes
    graph.removeNode(leftChannelNode);
    // The channel nodes exist only for the core layout call. They are removed from the graph
    // directly, not through the remover.
    graph.removeNode(rightChannelNode);
    graph.removeNode(topChannelNode);
    graph.removeNode(bottomChannelNode);

    remover.pruneNodesAndEdges();
  }

  private void setThreshold(final int numberOfElements) {
    threshold = numberOfElements;
  }

  private int getThreshold() {
    return threshold;
  }

  private OrthogonalEdgeRouter findOrthogonalRouter() {
    Filter current = this.getFilter();
    // The walk ends at the first layouter that is not a Filter. A router is found only if it is
    // itself a Filter in that chain.
    while (current instanceof Filter) {
      if (current instanceof OrthogonalEdgeRouter)
        return (OrthogonalEdgeRouter) current;
      current = current.getFilter();
    }
    return null;
  }

  private boolean meetsThreshold(
      final LayoutGraph graph,
      final OrthogonalEdgeRouter orthogonalRouter) {
    
    if (orthogonalRouter.routingMode == 0) 
      return false;
    
    // For example, 120 nodes plus 80 edges reaches the default of 200, but 199 elements do not.
    if (graph.nodes.count + graph.edges.count < threshold)
      return false;

    return true;
  }
}
