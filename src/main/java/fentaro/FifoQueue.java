/*
 * Holds the waiting items in a ring: the i-th one sits at (head + i) modulo the array length, so
 * add writes behind the last item and poll takes from head without moving anything. The other
 * adders and takers only forward to add and poll.
 */
package fentaro;

/**
 * First-in first-out queue in an array, for breadth-first walks over nodes (a walk may also queue
 * a marker object between levels). The array grows when more items are waiting than it holds.
 */
public final class FifoQueue {

  Object[] items;
  /** Position of the first waiting node. */
  int head;
  int count;

  public FifoQueue( int capacity ) {
    // At least one slot, because doubling a zero-length array would leave it at zero and the
    // modulo in add would then divide by zero.
    items = new Object[Math.max( capacity, 1 )];
  }

  public final void add( Object v ) {
    if (count == items.length) {
      // When full, the waiting items are copied in order into twice the room, so the oldest lands
      // at 0. For example, with length 4 and head 3, slots 3, 0, 1, 2 go to 0..3 and the new item
      // goes to 4.
      Object[] a = new Object[items.length * 2];
      for (int i = 0; i < count; i++) {
        a[i] = items[(head + i) % items.length];
      }
      items = a;
      head = 0;
    }
    items[(head + count) % items.length] = v;
    count++;
  }

  public final void append( Object v ) {
    add( v );
  }

  public final void enqueue( Object v ) {
    add( v );
  }

  public final void offer( Object v ) {
    add( v );
  }

  /** Takes the first waiting item out, typed as the caller expects it; null when none waits. */
  @SuppressWarnings("unchecked")
  public final <T> T poll() {
    if (count == 0) {
      return null;
    }
    T v = (T) items[head];
    // Clearing the slot drops the queue's reference to the item taken.
    items[head] = null;
    head = (head + 1) % items.length;
    count--;
    return v;
  }

  public final <T> T dequeue() {
    return poll();
  }

  public final <T> T pop() {
    return poll();
  }

  public final <T> T removeHead() {
    return poll();
  }

  @SuppressWarnings("unchecked")
  public final <T> T peek() {
    return count == 0 ? null : (T) items[head];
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
