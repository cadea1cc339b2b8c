/*
 * Cursor that walks a graph list by its holder links, starting at head.
 */
package fentaro;

/**
 * Cursor over the edges of an {@link EdgeSet}.
 */
final class EdgeSetCursor implements EdgeCursor {

  final GraphList list;
  ArrayHolder h;

  EdgeSetCursor( GraphList list ) {
    this.list = list;
    this.h = list.head;
  }

  @Override
  public final boolean hasCurrent() {
    return h != null;
  }

  @Override
  public final void advance() {
    // Stepping past the tail leaves h null, which ends hasCurrent.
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
  public final Edge current() {
    return (Edge) h;
  }

  @Override
  public final void skipForward() {
    // Wraps around: past the tail it jumps back to head, so on a one-edge list it stays on that
    // edge.
    advance();
    if (h == null) {
      moveToFirst();
    }
  }

  @Override
  public final void skipBackward() {
    retreat();
    if (h == null) {
      moveToLast();
    }
  }

  @Override
  public final int size() {
    // This is the size of the whole list, not what is left after the cursor.
    return list.count;
  }
}
// EOF
