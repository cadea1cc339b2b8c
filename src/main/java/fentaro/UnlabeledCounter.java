/*
 * Predicate over nodes backed by a node map: isUnlabeled is true exactly for nodes without an
 * entry. applyOrder passes its map of list positions, so both methods track which nodes are
 * already placed.
 */
package fentaro;

final class UnlabeledCounter extends BooleanPredicate {
  NodeMap labels;
  
  UnlabeledCounter(NodeMap orderMap) {
    labels = orderMap;
  }

  // Counts the neighbours that already have an entry in the map.
  @Override
  public final int degree(Object target) {
    Node2 n = (Node2) target;
    int c = 0;
    NodeCursor scan = n.neighbors();
    while (scan.hasNext()) {
      if (labels.get(scan.current()) != null)
        c++;
      scan.advance();
    }
    return c;
  }
  
  @Override
  public final boolean isUnlabeled(Object nodeObj) {
    if (labels.get((Node2) nodeObj) == null) {
      return true;
    } else {
      return false;
    }
  }
}
