package fentaro;

/**
 * Class with methods for assigning preferred port side constraints to edges,
 * according to the edge's side of incidence to its source and target nodes.
 */
public final class PortSideAssigner {

  /**
   * Computes the preferred port side at given edge endpoint w.r.t. the incident
   * node's side of incidence to the corresponding edge endpoint.
   * If the edge's first/last segment crosses none of the node's sides, a
   * constraint with side <code>0</code> is returned.
   *
   * @param graph  the source graph.
   * @param edge   the edge
   * @param source if <code>true</code> the preferred side of incidence at the
   *               edge's source node will be computed. Otherwise the preferred
   *               side of incidence at the edge's target node will be computed.
   * @return preferred port side at given edge endpoint.
   * @see fentaro.PortSideAssigner#assignPortSides(LayoutGraph,PropertyStore,PropertyStore)
   * @see fentaro.PortSideAssigner#assignPortSides(LayoutGraph,EdgeCursor,PropertyStore,PropertyStore)
   */
  public static Constraint computePortSide(LayoutGraph graph, Edge edge, boolean source) {
    Node2 node = source ? edge.source : edge.target;

    // the node's bounds are enlarged by this spacing on every side
    double spacing = 2d;
    // Example: a node at (10, 20) of size 30 x 40 gives the enlarged box (8, 18) to (42, 62).
    double x1 = graph.getX(node) - spacing;
    double y1 = graph.getY(node) - spacing;
    double x2 = x1 + graph.getWidth(node) + 2 * spacing;
    double y2 = y1 + graph.getHeight(node) + 2 * spacing;

    PointPath path = graph.getPath(edge);
    // A path of n points has n - 1 segments, so index n - 2 is the last one; with 4 points the
    // target end uses segment 2. The path needs at least two points.
    Line3 line = (source) ? path.segmentAt(0) : path.segmentAt(path.points.size() - 2);
    Point lineStart = line.start;
    Point lineEnd = line.end;

    // The sides are tested in a fixed order and the first hit wins, so a segment through a corner
    // gets the value of the side at x = x1, then y = y1, then y = y2, then x = x2.
    if (GeometryUtil.segmentsIntersect(x1, y1, x1, y2, lineStart.x, lineStart.y, lineEnd.x, lineEnd.y))
      return Constraint.create((byte) 8, false);
    else if (GeometryUtil.segmentsIntersect(x1, y1, x2, y1, lineStart.x, lineStart.y, lineEnd.x, lineEnd.y))
      return Constraint.create((byte) 1, false);
    else if (GeometryUtil.segmentsIntersect(x2, y2, x1, y2, lineStart.x, lineStart.y, lineEnd.x, lineEnd.y))
      return Constraint.create((byte) 2, false);
    else if (GeometryUtil.segmentsIntersect(x2, y2, x2, y1, lineStart.x, lineStart.y, lineEnd.x, lineEnd.y))
      return Constraint.create((byte) 4, false);
    // Reached when the segment crosses no side, e.g. when it lies wholly inside or wholly outside
    // the enlarged box.
    return Constraint.create((byte) 0, false);
  }

  /**
   * Sets port side constraints to all edges of the given <code>graph</code> according to
   * the sides of incidence to the edges' source/target node.
   *
   * @param graph      the source graph.
   * @param sourceSPC data provider that is filled with
   *                   {@link fentaro.PortSideAssigner#computePortSide(LayoutGraph,Edge,boolean)}
   *                   at the source node of the edges of <code>graph</code>.
   * @param targetSPC  data provider that is filled with
   *                   {@link fentaro.PortSideAssigner#computePortSide(LayoutGraph,Edge,boolean)}
   *                   at the target node of the edges of <code>graph</code>.
   * @see fentaro.PortSideAssigner#computePortSide(LayoutGraph,Edge,boolean)
   */
  private static void assignPortSides(LayoutGraph graph, PropertyStore sourceSPC, PropertyStore targetSPC) {
    EdgeCursor ec = graph.edges.cursor();
    // Each edge gets one value in each store, one per endpoint.
    for (; ec.hasCurrent(); ec.next()) {
      Edge e = ec.current();
      sourceSPC.put(e, computePortSide(graph, e, true));
      targetSPC.put(e, computePortSide(graph, e, false));
    }
  }

  /**
   * Sets port side constraints to the given <code>edges</code> of the given
   * <code>graph</code> according to the sides of incidence to the edges'
   * source/target node.
   *
   * @param graph   the source graph.
   * @param edges   the edges for which the port side constraints shall be
   *                (re-)assigned.
   * @param sourceS data provider that is filled with
   *                {@link fentaro.PortSideAssigner#computePortSide(LayoutGraph,Edge,boolean)}
   *                at the source node of the edges of <code>graph</code>.
   * @param targetS data provider that is filled with
   *                {@link fentaro.PortSideAssigner#computePortSide(LayoutGraph,Edge,boolean)}
   *                at the target node of the edges of <code>graph</code>.
   * @see fentaro.PortSideAssigner#computePortSide(LayoutGraph,Edge,boolean)
   */
  private static void assignPortSides(LayoutGraph graph, EdgeCursor edges, PropertyStore sourceS, PropertyStore targetS) {
    // This runs the given cursor to its end; callers must reset it before walking the edges again.
    for (; edges.hasCurrent(); edges.next()) {
      Edge e = edges.current();
      sourceS.put(e, computePortSide(graph, e, true));
      targetS.put(e, computePortSide(graph, e, false));
    }
  }
}
