/*
 * Orders edges on their target side. When the first edge's source has type 12 or 13, edges split
 * by whether their target shares that type. Otherwise they order by a float score: the target
 * node's index plus a small offset taken from the target port coordinate.
 */
package fentaro;

import java.util.Comparator;

final class RightScoreComparator implements Comparator {
  private final EdgeVertexMapper lookup;
  private final LayoutGraph analysis;
  private final LayerList graph;

  public RightScoreComparator(LayoutGraph analysis, LayerList graph,
                              EdgeVertexMapper lookup) {
    super();
    this.analysis = analysis;
    this.lookup = lookup;
    this.graph = graph;
  }

  /**
   * Score is target index plus offset. E.g. index 5 with no enabled constraint and primary 120
   * gives 5.012, kind 4 with secondary 50 gives 5.305, and kind 8 gives 4.695. The index dominates
   * only while the offset stays below 1.
   */
  private float getEdgeInfo(Edge edge) {
    Constraint constraint = this.lookup.getEdgeInfo(edge).getTargetConstraint();
    Point point = this.analysis.getTargetPoint(edge);
    float offset;
    if (constraint != null && !constraint.isDisabled()) {
      switch (constraint.kind) {
      case 4:
        offset = 0.3F + (float)(point.secondary / 10000.0D);
        break;
      case 8:
        offset = -0.3F - (float)(point.secondary / 10000.0D);
        break;
      default:
        offset = (float)(point.primary / 10000.0D);
      }
    } else {
      offset = (float)(point.primary / 10000.0D);
    }

    return this.lookup.getVertexInfo(edge.target).getIndex()
        + offset;
  }

  @Override
  public final int compare(Object first, Object second) {
    Edge firstEdge = (Edge)first;
    Edge secondEdge = (Edge)second;
    byte type;
    if ((type = this.lookup.getVertexInfo(firstEdge.source).getType())
            == 12
        || type == 13) {
      // For type 12, edges whose target has that type come last; for 13 they come first. If both
      // or neither share it, the score decides.
      int isType12 = type == 12 ? 1 : 0;
      NodeView firstTarget = this.lookup.getVertexInfo(firstEdge.target);
      NodeView secondTarget = this.lookup.getVertexInfo(secondEdge.target);
      if (type == firstTarget.getType() && type != secondTarget.getType()) {
        if (isType12 != 0) {
          return 1;
        }

        return -1;
      }

      if (type != firstTarget.getType() && type == secondTarget.getType()) {
        if (isType12 != 0) {
          return -1;
        }

        return 1;
      }
    }

    return Comparisons.compare(this.getEdgeInfo(firstEdge),
                               this.getEdgeInfo(secondEdge));
  }
}
