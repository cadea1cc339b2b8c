/*
 * Adapts a node's incoming edge cursor into an Iterable, creating a fresh iterator on each call.
 */
package fentaro;

import java.util.Iterator;

final class IncomingEdgeIterable implements Iterable<Edge> {
  final Node2 node;
  
  IncomingEdgeIterable(final Node2 node) {
    this.node = node;
  }

  @Override
  public final Iterator<Edge> iterator() {
    return CursorIterators.toIterator(this.node.inEdges());
  }
}
