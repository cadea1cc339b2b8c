package fentaro;

/**
 * An instance of this class stores an edge together with offsets for its
 * end points and builds the corresponding line segment on request from the
 * current node positions.
 * @see fentaro.ConflictDetector
 */
final class SegmentBuilder  {
  private Edge edge;
  private Point sourcePoint;
  private Point targetPoint;
  
  SegmentBuilder(Edge edge_,Point sourcePoint_,Point targetPoint_) {
    edge = edge_;
    sourcePoint = sourcePoint_;
    targetPoint = targetPoint_;
  }
  // createSegment/1
  
  /**
   * This method creates a segment using the layout graph provided
   * as a parameter to fetch the current node coordinates.
   */
  final Line3 createSegment(LayoutGraph graph) {
    // The segment is rebuilt from the current node positions on every call, shifted by the stored
    // end point offsets, so it follows moved nodes.
    Point source = graph.positionOf(edge.source);
    Point target = graph.positionOf(edge.target);
    return new Line3(Point.offset(source, sourcePoint),
    Point.offset(target,targetPoint));
  } // createSegment
  

} // segmentbuilder
