package fentaro;

/**
 * This sequencer sorts the nodes of the argument graph by polar angles.
 */
final class AngularSequencer implements Sequencer {
  
  Point center;
  final CircularLayouter layouter;
  
  private Point getCenter() {
    return center;
  }
  
  private void setCenter(Point value_) {
    center = value_;
  }
  
  /**
   * Creates a sequencer that orders the nodes by their polar angles around
   * the center point, shifted by the angle offset of the given layouter.
   * The angles are normalized to the range from 0 to 2 PI and sorted ascending.
   * 
   * @param layouter_ the layouter providing the angle offset
   */
  AngularSequencer(CircularLayouter layouter_) {
    layouter = layouter_;
    center = new Point();
  }
  
  /**
   * This method returns the nodes of the graph given as a parameter in the order
   * described in the documentation of the constructor.
   * @param g the layout graph to sort
   * @see AngularSequencer
   */
  @Override
  public final NodeIterator sequence(Graph g) {
    // Only a LayoutGraph provides the node coordinates that the angles are measured from.
    if(!(g instanceof LayoutGraph)) {
      throw new IllegalArgumentException
      ("This sequencer only works for LayoutGraphs");
    }
    LayoutGraph graph = (LayoutGraph)g;
    NodeList result = new NodeList(graph.nodeList.cursor());
    NodeMap angleMap = graph.nodeMap();
    // The center starts at the default Point and is set by CircularLayouter.layout before
    // sequencing.
    double cx = center.x, cy = center.y;
    NodeIterator nCursor = graph.nodeList.cursor();
    
    while(nCursor.ok()) {
      Node2 n = nCursor.node();
      double x = graph.getX(n) - cx;
      double y = graph.getY(n) - cy;
      // Subtracting angleOffset makes that direction angle 0 before the angle is normalized.
      double angle = Math.atan2(y, x) - layouter.angleOffset;
      
      // normalize angle
      angleMap.setDouble(n, AngleUtil.normalize(angle));
      nCursor.next();
    }
    
    result.sort(Comparisons.comparator(angleMap));
    // A new angle map is created on every call and registered on the graph.
    graph.setNodeMap(angleMap);
    
    return result.nodes();  
  } // sequence/1
  

}
