/*
 * Orders nodes by the double value the nodeType reader returns, and breaks ties by the rank of
 * each node's view from nodeData. Nodes equal on both compare as 0.
 */
package fentaro;

import java.util.Comparator;

/*
 * Sorts nodes by their value in the given map, then by rank.
 */
public final class NodeComparator2 implements Comparator {
  private EdgeVertexMapper nodeData;
  private PropertyReader nodeType;
  final NodeIndex placer;

  public NodeComparator2(NodeIndex placer, EdgeVertexMapper nodeData, PropertyReader nodeType) {
    super();
    this.placer = placer;
    this.nodeData = nodeData;
    this.nodeType = nodeType;
  }

  private int compareNodes(Node2 n1, Node2 n2) {
    {
      // The type reader is read as a double, and only strict less-than and greater-than tests
      // decide the order.
      if (nodeType.getDouble(n1) < nodeType.getDouble(n2)) {
        return -1;
      }
      if (nodeType.getDouble(n1) > nodeType.getDouble(n2)) {
        return 1;
      }
    }
    {
      final NodeView g1 = nodeData.viewOf(n1);
      final NodeView g2 = nodeData.viewOf(n2);
      if (g1.getRank() < g2.getRank()) {
        return -1;
      }
      if (g1.getRank() > g2.getRank()) {
        return 1;
      }
    }
    return 0;
  }

  @Override
  public final int compare(final Object o1, final Object o2) {
    return compareNodes((Node2)o1, (Node2)o2);
  }

}
