/*
 * Orders edges on their source side. When the first edge's target has type 12 or 13, edges split
 * by whether their source shares that type. Otherwise they order by a float score: the source
 * node's index plus a small offset taken from the source port coordinate.
 */
package fentaro;

import java.util.Comparator;

final class LeftScoreComparator implements Comparator {
  private final EdgeVertexMapper lookup;
  private final LayoutGraph analysis;
  private final LayerList graph;

  public LeftScoreComparator(LayoutGraph analysis, LayerList graph,
                             EdgeVertexMapper lookup) {
    super();
    this.analysis = analysis;
    this.lookup = lookup;
    this.graph = graph;
  }

  /**
   * Score is source index plus offset. E.g. index 5 with no enabled constraint and primary 120
   * gives 5.012, kind 4 with secondary 50 gives 5.295, and kind 8 gives 4.705. The index dominates
   * only while the offset stays below 1, such as primary under 10000.
   */
  private float getEdgeInfo(Edge edge) {
    Constraint constraint = this.lookup.getEdgeInfo(edge).getSourceConstraint();
    Point point = this.analysis.getSourcePoint(edge);
    float offset;
    if (constraint != null && !constraint.isDisabled()) {
      switch (constraint.kind) {
      case 4:
        offset = 0.3F - (float)(point.secondary / 10000.0D);
        break;
      case 8:
        offset = -0.3F + (float)(point.secondary / 10000.0D);
        break;
      default:
        offset = (float)(point.primary / 10000.0D);
      }
    } else {
      offset = (float)(point.primary / 10000.0D);
    }

    return this.lookup.getVertexInfo(edge.source).getIndex()
        + offset;
  }

  @Override
  public final int compare(Object first, Object second) {
    Edge firstEdge = (Edge)first;
    Edge secondEdge = (Edge)second;
    byte type;
    if ((type = this.lookup.getVertexInfo(firstEdge.target).getType())
            == 12
        || type == 13) {
      // For type 12, edges whose source has that type come first; for 13 they come last. If both
      // or neither share it, the score decides.
      int isType12 = type == 12 ? 1 : 0;
      NodeView firstSource = this.lookup.getVertexInfo(firstEdge.source);
      NodeView secondSource = this.lookup.getVertexInfo(secondEdge.source);
      if (type == firstSource.getType() && type != secondSource.getType()) {
        if (isType12 != 0) {
          return -1;
        }

        return 1;
      }

      if (type != firstSource.getType() && type == secondSource.getType()) {
        if (isType12 != 0) {
          return 1;
        }

        return -1;
      }
    }

    return Comparisons.compare(this.getEdgeInfo(firstEdge),
                               this.getEdgeInfo(secondEdge));
  }
}
