package fentaro;

/**
 * A layout stage that keeps the end points of edges with enabled source or
 * target port constraints.
 * <p>
 * The end points of such edges are stored before the core layout is applied
 * and restored afterwards.
 * </p>
 */
public final class PortConstraintStage extends AbstractDelegatingFilter {
  /*
    * Always returns <code>true</code>.
    */
  @Override
  public final boolean accepts(LayoutGraph graph) {
    return true;
  }

  /**
   * Applies the core layout to the specified <code>graph</code> while keeping
   * the end points of edges with enabled port constraints.
   *
   * @param graph the layout graph to be processed
   */
  @Override
  public final void process(LayoutGraph graph) {
    // Either reader may be absent; then no endpoint of that kind is kept.
    PropertyReader sourceIds = graph.getProperty(PortConstraintKeys.sourcePortConstraintKey);
    PropertyReader targetIds = graph.getProperty(PortConstraintKeys.targetPortConstraintKey);
    PropertyStore sourceLocations = Containers.newFlagMap();
    PropertyStore targetLocations = Containers.newFlagMap();
    for (EdgeCursor ec = graph.edges.cursor(); ec.hasCurrent(); ec.next()) {
      Edge edge = ec.current();
      Constraint spc = null;
      // Only edges whose constraint is present and enabled are recorded; all others keep whatever
      // the core layout yields.
      if (sourceIds != null && (spc = (Constraint) sourceIds.getValue(edge)) != null && spc.enabled) {
        Point p = graph.getSourcePoint(edge);
        sourceLocations.put(edge, p);
      }
      Constraint tpc = null;
      if (targetIds != null && (tpc = (Constraint) targetIds.getValue(edge)) != null && tpc.enabled) {
        Point p = graph.getTargetPoint(edge);
        targetLocations.put(edge, p);
      }
    }
    // The core layout runs between capture and restore, so endpoints it moves are put back
    // afterwards.
    apply(graph);
    for (EdgeCursor ec = graph.edges.cursor(); ec.hasCurrent(); ec.next()) {
      Edge edge = ec.current();
      Point p = null;
      // Edges without a stored point stay as the core layout placed them.
      if ((p = (Point) sourceLocations.get(edge)) != null)
        graph.setSourcePoint(edge, p);
      if ((p = (Point) targetLocations.get(edge)) != null)
        graph.setTargetPoint(edge, p);
    }
  }
}
