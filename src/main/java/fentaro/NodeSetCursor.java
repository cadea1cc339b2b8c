/*
 * Walks a GraphList in both directions by holding the current cell, which is the node itself, and
 * following its next and prev links.
 */
package fentaro;

/**
 * Cursor over the nodes of a {@link NodeSet}.
 */
final class NodeSetCursor implements NodeIterator {

  final GraphList list;
  ArrayHolder h;

  NodeSetCursor( GraphList list ) {
    this.list = list;
    // The start position is read once, here. moveToFirst reads list.head again, so it picks up a
    // head that changed since.
    this.h = list.head;
  }

  @Override
  public final boolean hasCurrent() {
    return h != null;
  }

  @Override
  public final void advance() {
    // h must not be null, so check hasCurrent first. Moving past either end leaves h null, and
    // further moves then throw.
    h = h.next;
  }

  @Override
  public final void retreat() {
    h = h.prev;
  }

  @Override
  public final void moveToFirst() {
    h = list.head;
  }

  @Override
  public final void moveToLast() {
    h = list.tail;
  }

  @Override
  public final Node2 node() {
    return (Node2) h;
  }

  @Override
  public final int size() {
    // Reports the size of the whole list, whatever the cursor's position.
    return list.count;
  }
}
// EOF
