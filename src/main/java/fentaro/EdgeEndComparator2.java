/*
 * Orders edges by the getPosition value of the NodeView that nodeData returns for an end node: the
 * source when forward is true, otherwise the target. Equal positions compare as 0, so edges whose
 * ends share a position keep no fixed order.
 */
package fentaro;

import java.util.Comparator;

/*
 * Sorts edges by the position of their source or target node.
 */
public final class EdgeEndComparator2 implements Comparator {
  private boolean forward;
  private EdgeVertexMapper nodeData;
  final NodeIndex placer;

  public EdgeEndComparator2(NodeIndex placer, boolean forward, EdgeVertexMapper nodeData) {
    super();
    this.placer = placer;
    this.forward = forward;
    this.nodeData = nodeData;
  }

  private int compareEdgesByEnd(Edge e1, Edge e2) {
    final NodeView g1;
    final NodeView g2;

    if (forward) {
      g1 = nodeData.viewOf(e1.source);
      g2 = nodeData.viewOf(e2.source);
    } else {
      g1 = nodeData.viewOf(e1.target);
      g2 = nodeData.viewOf(e2.target);
    }

    if (g1.getPosition() < g2.getPosition()) {
      return -1;
    }
    if (g1.getPosition() > g2.getPosition()) {
      return 1;
    }

    return 0;
  }

  @Override
  public final int compare(final Object o1, final Object o2) {
    return compareEdgesByEnd((Edge)o1, (Edge)o2);
  }
}
