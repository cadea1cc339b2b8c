package fentaro;

/**
 * Binary heap implementation with double priorities.
 */
public final class DoubleHeap  {

  DoubleHeapNode[] nodes;

  int size;

  private int capacity;


  /**
   * @param c capacity
   */
  public DoubleHeap(int c) {
    // Slot 0 takes siftUp's sentinel and slot size plus one takes siftDown's copy, hence two slots
    // beyond capacity.
    nodes = new DoubleHeapNode[c + 2];
    size = 0;
    this.capacity = c;
  }

  /**
   * @param p priority
   * @param v value
   * @return inserted node
   */
  public final DoubleHeapNode add(double p, Object v) {
    if (size == capacity) {
      // Fixed step: a full heap of capacity 100 becomes 1124 with 1126 slots.
      capacity += 1024;
      DoubleHeapNode[] newA = new DoubleHeapNode[capacity + 2];
      System.arraycopy(nodes, 0, newA, 0, nodes.length);
      nodes = newA;
    }
    size++;
    DoubleHeapNode n = new DoubleHeapNode(p, v, size);
    siftUp(size, n);
    return n;
  }

  /**
   * Clears the heap.
   */
  public final void clear() {
        // Only slots 1 to size are nulled; slot 0 and the spare slot may still reference nodes.
        for (int i = 1; i <= size; i++) {
            nodes[i] = null;
        }
    size = 0;
  }

  /**
   * Moves the node up towards the root.
   *
   * @param initial initial index
   * @param q       queue to insert
   */
  private void siftUp(int initial, DoubleHeapNode q) {
    // With q in slot 0 the loop stops at the root, since q.priority > q.priority is false.
    nodes[0] = q;

    int p = initial / 2;
    DoubleHeapNode parent = nodes[p];

    // A NaN priority makes this test false, so NaN entries stop climbing and heap order is not
    // kept for them.
    while (parent.priority > q.priority) {
      nodes[initial] = parent;
      parent.heapIndex = initial;
      initial = p;
      p = initial >> 1;
      parent = nodes[p];
    }

    nodes[initial] = q;
    q.heapIndex = initial;
  }

  /**
   * @param i initial index
   * @param q inserted node
   */
  private void siftDown(int i, DoubleHeapNode q) {
    int c = i << 1;
    int N = size;
    // N plus one never exceeds capacity plus one, the last slot.
    nodes[N + 1] = nodes[N];

    while (c <= N) {
      DoubleHeapNode child = nodes[c];
      // On equal children the left one is taken.
      if (c < N && nodes[c + 1].priority < child.priority) {
        child = nodes[++c];
      }
      // Ties stop here, so q stays above an equal child.
      if (q.priority <= child.priority) {
        break;
      }
      nodes[i] = child;
      child.heapIndex = i;
      i = c;
      c <<= 1;
    }

    nodes[i] = q;
    q.heapIndex = i;
  }

  /**
   * Removes node from heap.
   *
   * @param n the node
   */
  public final void removeNode(DoubleHeapNode n) {
    DoubleHeap me = this;
    // The last entry refills the removed slot and moves down if its priority is larger, otherwise
    // up; removing the last entry itself needs no move.
    DoubleHeapNode q = me.nodes[me.size];
    me.nodes[me.size] = null;
    me.size--;

    if (n != q) {
      if (q.priority > n.priority) {
        me.siftDown(n.heapIndex, q);
      } else {
        me.siftUp(n.heapIndex, q);
      }
    }
  }

  /**
   * @param h the heap node
   * @param v the value
   */
  public final void decreaseKey(DoubleHeapNode h, double v) {
    h.priority = v;
    siftUp(h.heapIndex, h);
  }

  /**
   * @param h the heap node
   * @param v the value
   */
  public final void increaseKey(DoubleHeapNode h, double v) {
    h.priority = v;
    siftDown(h.heapIndex, h);
  }


  /**
   * @param h the heap node
   * @param v the value
   */
  public final void updateKey(DoubleHeapNode h, double v) {
    DoubleHeap me = this;
    // Equal priority takes increaseKey, whose siftDown stops at once.
    if (v < h.priority) {
      me.decreaseKey(h, v);
    } else {
      me.increaseKey(h, v);
    }
  }

  /**
   * @return minimum of this heap
   */
  private DoubleHeapNode peekMinNode() {
    return nodes[1];
  }


  /**
   * Checks if heap is empty.
   * @return is heap empty
   */
  public final boolean isEmpty() {
    if (size == 0) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * @return heap size
   */
  private int getSize() {
    return size;
  }

  /**
   * @return true if heap conditions are correct
   */
  private boolean verifyHeap() {
    int i;
    for (i = 2; i <= size; i++) {
      // Each child i is checked against its parent i / 2, e.g. slot 5 against slot 2.
      if (nodes[i].priority < nodes[i / 2].priority) {
        DebugLog.log("check failed at " + i);
        DebugLog.log("child = " + nodes[i].priority
            + " parent = " + nodes[i / 2].priority);
        return false;
      }
    }
    return true;
  }

  /**
   * @param pos the position
   * @return the priority key
   */
  private double keyAt(int pos) {
    if (nodes[pos] == null) {
      // NaN is returned for an empty slot, so it cannot be told apart from a stored NaN priority.
      return Double.NaN;
    } else {
      return nodes[pos].priority;
    }
  }

  /**
   * @param pos position of value
   * @return the value
   */
  private Object valueAt(int pos) {
    if (nodes[pos] == null) {
      return null;
    } else {
      return nodes[pos].value;
    }
  }
}
