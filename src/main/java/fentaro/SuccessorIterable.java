/*
 * Adapts a node's successor cursor into an Iterable of nodes, creating a fresh iterator on each
 * call.
 */
package fentaro;

import java.util.Iterator;

final class SuccessorIterable implements Iterable<Node2> {
  final Node2 node;
  
  SuccessorIterable(final Node2 node) {
    this.node = node;
  }

  @Override
  public final Iterator<Node2> iterator() {
    return CursorIterators.toIterator(this.node.successors());
  }
}
