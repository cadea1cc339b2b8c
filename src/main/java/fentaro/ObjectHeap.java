package fentaro;

import java.util.Comparator;

/**
 * Binary heap implementation with object values.
 */
final class ObjectHeap {
  /**
   * The item[s].
   */
  ObjectHeapNode[] items;

  /**
   * The size.
   */
  int size;

  /**
   * The capacity.
   */
  int capacity;

  /**
   * The comparator.
   */
  Comparator comparator;

  /**
   * Instantiates a new object heap.
   *
   * @param c          the capacity
   * @param comparator the comparator
   */
  public ObjectHeap(int c, Comparator comparator) {
    // Two extra slots: 0 holds siftUp's sentinel and size plus one receives siftDown's copy of the
    // last entry, so a full heap still has room.
    items = new ObjectHeapNode[c + 2];
    size = 0;
    this.capacity = c;
    this.comparator = comparator;
  }

  /**
   * Adds the node.
   *
   * @param v the value
   * @param k the key
   * @return the object heap node
   */
  private ObjectHeapNode addNode(Object v, Object k) {
    // Grows by a fixed 1024: a full heap of capacity 10 becomes capacity 1034 with 1036 slots.
    if (size == capacity) {
      capacity += 1024;
      ObjectHeapNode[] newA = new ObjectHeapNode[capacity + 2];
      System.arraycopy(items, 0, newA, 0, items.length);
      items = newA;
    }
    size++;
    ObjectHeapNode n = new ObjectHeapNode(v, k, size);
    siftUp(size, n);
    return n;
  }

  /**
   * Clear.
   */
  private void clear() {
    ObjectHeap me = this;
    // Slot 0 and the spare slot are nulled too, so no node stays referenced.
    for (int i = me.items.length - 1; i >= 0; i--) {
      me.items[i] = null;
    }
    me.size = 0;
  }

  /**
   * @param i initial index
   * @param n inserted node
   */
  final void siftUp(int i, final ObjectHeapNode n) {
    // n in slot 0 stops the loop at the root, where p reaches 0. The comparator must return 0 for
    // a value against itself, otherwise the loop never ends.
    items[0] = n;
    int p = i / 2;
    ObjectHeapNode parent = items[p];
    // Ties stop the climb, so an equal value stays below its parent.
    while (comparator.compare(parent.value, n.value) > 0) {
      items[i] = parent;
      parent.heapIndex = i;
      i = p;
      p = i >> 1;
      parent = items[p];
    }
    items[i] = n;
    n.heapIndex = i;
  }

  /**
   * @param i initial index
   * @param n inserted node
   */
  private void siftDown(int i, ObjectHeapNode n) {
    int c = i << 1;
    int N = size;
    // N plus one is at most capacity plus one, the last slot, so this write stays in bounds.
    items[N + 1] = items[N];
    while (c <= N) {
      ObjectHeapNode child = items[c];
      if (c < N) {
        // On equal children the left one is taken.
        if (comparator.compare(items[c + 1].value, child.value) < 0) {
          child = items[++c];
        }
      }
      if (comparator.compare(n.value, child.value) > 0) {
        items[i] = child;
        child.heapIndex = i;
        i = c;
        c <<= 1;
      } else {
        break;
      }
    }
    items[i] = n;
    n.heapIndex = i;
  }

  /**
   * Removes the node.
   *
   * @param node the node
   */
  public final void removeNode(ObjectHeapNode node) {
    ObjectHeap me = this;
    // The last entry q fills the removed node's slot, then moves down if it is greater than the
    // removed value and up otherwise.
    ObjectHeapNode q = me.items[me.size];
    me.items[me.size] = null;
    me.size--;
    // When the removed node is itself the last entry, dropping the slot is enough.
    if (node != q) {
      if (me.comparator.compare(q.value, node.value) > 0) {
        me.siftDown(node.heapIndex, q);
      } else {
        me.siftUp(node.heapIndex, q);
      }
    }
  }

  /**
   * Decrease value.
   *
   * @param node  the node
   * @param value the value
   */
  public final void decreaseValue(ObjectHeapNode node, Object value) {
    // Only sifts up, so value must not compare greater than the old one.
    node.value = value;
    siftUp(node.heapIndex, node);
  }

  /**
   * Update value.
   *
   * @param h the handle
   * @param v the value
   */
  private void updateValue(ObjectHeapNode h, Object v) {
    ObjectHeap o = this;
    if (o.comparator.compare(v, h.value) < 0) {
      o.decreaseValue(h, v);
    } else {
      o.increaseValue(h, v);
    }
  }

  /**
   * Increase value.
   *
   * @param node  the node
   * @param value the value
   */
  public final void increaseValue(ObjectHeapNode node, Object value) {
    // Only sifts down, so value must not compare smaller than the old one.
    node.value = value;
    siftDown(node.heapIndex, node);
  }

  /**
   * Peek min node.
   *
   * @return minimum node
   */
  private ObjectHeapNode peekMinNode() {
    return items[1];
  }

  /**
   * Checks if is empty.
   *
   * @return the boolean
   */
  private boolean isEmpty() {
    ObjectHeap me = this;
    if (me.size == 0) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Size of this object heap.
   *
   * @return size of this object heap
   */
  private int getSize() {
    return size;
  }
}
