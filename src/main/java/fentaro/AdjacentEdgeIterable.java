/*
 * Adapts a node's edge cursor into an Iterable, so each for-each loop gets a fresh iterator over
 * the node's edges.
 */
package fentaro;

import java.util.Iterator;

final class AdjacentEdgeIterable implements Iterable<Edge> {
  final Node2 node;
  
  AdjacentEdgeIterable(final Node2 node) {
    this.node = node;
  }

  @Override
  public final Iterator<Edge> iterator() {
    return CursorIterators.toIterator(this.node.edges());
  }
}
