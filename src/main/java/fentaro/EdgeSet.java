/*
 * Edge list of a graph; its cursors and its array copy follow the linked holder chain from head.
 */
package fentaro;

/**
 * The edges of a {@link Graph}.
 */
public final class EdgeSet extends GraphList {

  public final EdgeCursor cursor() {
    return new EdgeSetCursor( this );
  }

  public final EdgeCursor iterator() {
    return cursor();
  }

  public final EdgeCursor edgeCursor() {
    return cursor();
  }

  public final EdgeCursor edgeIterator() {
    return cursor();
  }

  public final EdgeCursor edges() {
    return cursor();
  }

  public final Edge first() {
    return (Edge) head;
  }

  /**
   * The array is sized by count and filled in chain order, so count has to match the number of
   * holders.
   */
  public final Edge[] toArray() {
    Edge[] a = new Edge[count];
    int i = 0;
    for (ArrayHolder h = head; h != null; h = h.next) {
      a[i++] = (Edge) h;
    }
    return a;
  }
}
// EOF
