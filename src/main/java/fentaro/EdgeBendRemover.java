package fentaro;

/**
 * Layout stage that removes unnecessary bend points from edges, i.e. bend
 * points that lie on a straight line between their neighbouring points.
 */
public final class EdgeBendRemover extends AbstractDelegatingFilter {
  
  private double precision = (2.0);
  public boolean orthogonalOnly;
  

  @Override
  public final boolean accepts(LayoutGraph graph) {
    return true;
  }

  private double getPrecision() {
    return precision;
  }

  private void setPrecision(double precision) {
    this.precision = precision;
  }

  private boolean isOrthogonalOnly() {
    return orthogonalOnly;
  }

  private void enableOrthogonalOnly() {
    this.orthogonalOnly = true;
  }

  /**
   * This method removes those bend points of the edges, that don't
   * affect the geometry of the edge.
   * This means, subsequent bend points that lie on an imaginary
   * line between two other bend points, will be removed.
   *
   * @param graph the graph to be processed.
   */
  /** Removes the collinear bends of the graph's edges (after the core layout, if one is set). */
  public final void removeCollinearBends(LayoutGraph graph) {
    process(graph);
  }

  @Override
  public final void process(LayoutGraph graph) {
    // The core layout runs first, so bends are removed from its result.
    apply(graph);

    for (EdgeCursor ec = graph.edges.cursor(); ec.hasCurrent(); ec.next()) {
      final Edge e = ec.current();

      final BendList bends = graph.getBends(e);
      if (bends.size() > 0) {
        final LinkedNodeList newBends = new LinkedNodeList();
        // The endpoints are added so the first and last bends are tested against the source and
        // target; both are dropped again before storing.
        newBends.add(graph.getSourceLocation(e));
        for (int i = 0; i < bends.size(); ++i) {
          newBends.add(bends.get(i));
        }
        newBends.add(graph.getTargetLocation(e));

        final int oldSize = newBends.size();
        ListNode2 head = newBends.head;
        Point point0 = (Point) head.value;
        ListNode2 middle = head.next;
        Point point1 = (Point) middle.value;
        ListNode2 suc;
        // point0 only moves on when a bend is kept, so after a removal the next triple is tested
        // against the same anchor.
        for (ListNode2 last = middle.next; last != null; last = suc) {
          Point point2 = (Point) last.value;
          suc = last.next;
          // check for colinear point triples
          if (isRemovableBend(point0, point1, point2)) {
            newBends.removeNode(middle);
          } else {
            // check for colinear point triples with additional rounding
            final Point rPoint0 = roundPoint(point0);
            final Point rPoint1 = roundPoint(point1);
            final Point rPoint2 = roundPoint(point2);
            if (isRemovableBend(rPoint0, rPoint1, rPoint2)) {
              newBends.removeNode(middle);
            } else {
              point0 = point1;
            }
          }
          middle = last;
          point1 = point2;
        }

        // Bends are rewritten only if at least one was removed.
        if (oldSize != newBends.size()) {
          newBends.pollFirst();
          newBends.pollLast();
          graph.setBends(e, newBends);
        }
      }
    }
  }

  private boolean isRemovableBend(Point point0, Point point1, Point point2) {
    // With orthogonalOnly set, a bend where the path turns back is kept, e.g. (0,0), (10,0),
    // (5,0).
    return GeometryUtil.isCollinear(point0, point1, point2) && (!orthogonalOnly || isMonotonic(point0, point1, point2));
  }

  private static boolean isMonotonic(Point point0, Point point1, Point point2) {
    final boolean forward0To1 = point0.x > point1.x;
    final boolean forward1To2 = point1.x > point2.x;
    if (forward0To1 == forward1To2) {
      final boolean forwardY0To1 = point0.y > point1.y;
      final boolean forwardY1To2 = point1.y > point2.y;
      if (forwardY0To1 == forwardY1To2) {
        return true;
      }
    }
    return false;
  }

  private Point roundPoint(Point point) {
    // precision counts decimal places: with 2.0, pp is 100 and (3.14159, 2.71828) becomes (3.14,
    // 2.72).
    final double pp = Math.pow(10, precision);

    final double rpX = Math.rint(point.x * pp) / pp;
    final double rpY = Math.rint(point.y * pp) / pp;
    return new Point(rpX, rpY);
  }
}
