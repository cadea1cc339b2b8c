/*
 * Adapts a node's outgoing edge cursor into an Iterable, creating a fresh iterator on each call.
 */
package fentaro;

import java.util.Iterator;

final class OutgoingEdgeIterable implements Iterable<Edge> {
  final Node2 node;
  
  OutgoingEdgeIterable(final Node2 node) {
    this.node = node;
  }

  @Override
  public final Iterator<Edge> iterator() {
    return CursorIterators.toIterator(this.node.outEdges());
  }
}
