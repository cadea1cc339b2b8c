package fentaro;

/**
 * First-in first-out queue of nodes in an array, for breadth-first walks. The array grows when
 * more nodes are waiting than it holds.
 */
public final class FifoQueue {

  Node2[] items;
  /** Position of the first waiting node. */
  int head;
  int count;

  public FifoQueue( int capacity ) {
    items = new Node2[Math.max( capacity, 1 )];
  }

  public final void add( Node2 v ) {
    if (count == items.length) {
      Node2[] a = new Node2[items.length * 2];
      for (int i = 0; i < count; i++) {
        a[i] = items[(head + i) % items.length];
      }
      items = a;
      head = 0;
    }
    items[(head + count) % items.length] = v;
    count++;
  }

  public final void append( Node2 v ) {
    add( v );
  }

  public final void enqueue( Node2 v ) {
    add( v );
  }

  public final void offer( Node2 v ) {
    add( v );
  }

  /** Takes the first waiting node out; null when none waits. */
  public final Node2 poll() {
    if (count == 0) {
      return null;
    }
    Node2 v = items[head];
    items[head] = null;
    head = (head + 1) % items.length;
    count--;
    return v;
  }

  public final Node2 dequeue() {
    return poll();
  }

  public final Node2 pop() {
    return poll();
  }

  public final Node2 removeHead() {
    return poll();
  }

  public final Node2 peek() {
    return count == 0 ? null : items[head];
  }

  public final boolean isEmpty() {
    return count == 0;
  }

  public final int size() {
    return count;
  }

  public final void clear() {
    for (int i = 0; i < count; i++) {
      items[(head + i) % items.length] = null;
    }
    head = 0;
    count = 0;
  }
}
// EOF
