/*
 * Lists the nodes of a graph, where each node is itself a cell of the underlying GraphList chain.
 * Every cursor-returning method builds a new NodeSetCursor positioned at the head.
 */
package fentaro;

/**
 * The nodes of a {@link Graph}.
 */
public final class NodeSet extends GraphList {

  public final NodeIterator cursor() {
    return new NodeSetCursor( this );
  }

  public final NodeIterator iterator() {
    return cursor();
  }

  public final NodeIterator nodeIterator() {
    return cursor();
  }

  public final NodeIterator nodeCursor() {
    return cursor();
  }

  public final NodeIterator nodes() {
    return cursor();
  }

  public final NodeIterator allNodes() {
    return cursor();
  }

  /**
   * Returns null when the set is empty, because head is then null.
   */
  public final Node2 first() {
    return (Node2) head;
  }

  public final Node2[] toArray() {
    // The array is sized from count and filled by walking the next links, so count must match the
    // number of cells in the chain.
    Node2[] a = new Node2[count];
    int i = 0;
    for (ArrayHolder h = head; h != null; h = h.next) {
      a[i++] = (Node2) h;
    }
    return a;
  }
}
// EOF
