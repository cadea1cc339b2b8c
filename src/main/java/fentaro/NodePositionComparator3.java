/*
 * Orders nodes by the rank of their views from nodeData, then by position within the same rank.
 * Equal rank and position compare as 0.
 */
package fentaro;

import java.util.Comparator;

/*
 * Sorts nodes by rank, then by position.
 */
public final class NodePositionComparator3 implements Comparator {
  private EdgeVertexMapper nodeData;
  final NodeIndex placer;

  public NodePositionComparator3(NodeIndex placer, EdgeVertexMapper nodeData) {
    super();
    this.placer = placer;
    this.nodeData = nodeData;
  }

  private int compareNodesByRank(Node2 n1, Node2 n2) {
    final NodeView g1 = nodeData.viewOf(n1);
    final NodeView g2 = nodeData.viewOf(n2);

    if (g1.getRank() < g2.getRank()) {
      return -1;
    }
    if (g1.getRank() > g2.getRank()) {
      return 1;
    }

    // Reached only for equal ranks, so position decides order within one rank.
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
    return compareNodesByRank((Node2)o1, (Node2)o2);
  }

}
