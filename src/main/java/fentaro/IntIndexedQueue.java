package fentaro;

/**
 * Stores priority values integer type.
 */
public final class IntIndexedQueue implements PriorityStore {
  public BinaryHeap2 heap;

  /**
   * Indexed by Node2.index(); a null slot means the node is not queued, which contains relies on.
   */
  public HeapNode[] handles;

  private Graph context;


  /**
   * Create priority queue sized to the node count of the given graph.
   *
   * @param p graph
   */
  public IntIndexedQueue(Graph p) {
    context = p;
    heap = new BinaryHeap2(p.nodeList.size);
    handles = new HeapNode[p.nodeList.size];
  }


  /**
   * Inserts into the queue the element specified.
   *
   * @param k item
   * @param p priority
   */
  @Override
  public final void insert(Node2 k, int p) {
    HeapNode h = heap.insert(p, k);
    if (k.index() < handles.length) {
      handles[k.index()] = h;
    } else {
      // Grows to the larger of twice the length and index plus one, e.g. length 4 and index 9 give
      // 10, so one insert always fits.
      HeapNode[] newA =
          new HeapNode[Math.max(2 * handles.length, k.index() + 1)];
      System.arraycopy(handles, 0, newA, 0, handles.length);
      handles = newA;
      handles[k.index()] = h;
    }
  }

  @Override
  public final void update(Node2 k, int p) {
    // k must be queued, otherwise h is null; the new key goes to the heap's decreaseKey, not to
    // updateKey.
    HeapNode h = handles[k.index()];
    heap.decreaseKey(h, p);
  }

  private void increaseKey(Node2 k, int p) {
    HeapNode h = handles[k.index()];
    heap.increaseKey(h, p);
  }

  /**
   * Goes through the heap's updateKey rather than decreaseKey; k must be queued.
   */
  public final void setPriority(Node2 k, int p) {
    HeapNode h = handles[k.index()];
    heap.updateKey(h, p);
  }


  /**
   * Deletes (extracts) the queue's minimum element.
   *
   * @return deleted element
   */
  @Override
  public final Node2 pop() {
    // Slot 1 holds the minimum; the queue must not be empty.
    HeapNode minN = heap.nodes[1];
    heap.remove(minN);
    Node2 e = (Node2) minN.value;
    // Clearing the handle marks e as no longer queued for contains and keyOf.
    handles[e.index()] = null;
    return e;
  }

  /**
   * @return access to minimum element
   */
  @Override
  public final Node2 peek() {
    return (Node2) heap.nodes[1].value;
  }

  /**
   * @return access to minimum priority
   */
  public final int minPriority() {
    return heap.nodes[1].key;
  }

  /**
   * Checks if the queue contains the element specified.
   *
   * @param k item
   * @return true if queue contains item, otherwise false
   */
  @Override
  public final boolean contains(Node2 k) {
    // k.index() must be below handles.length, which only insert grows.
    if (handles[k.index()] != null) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Checks if the queue is empty.
   *
   * @return true if empty, otherwise false
   */
  @Override
  public final boolean isEmpty() {
    return heap.isEmpty();
  }

  /**
   * @return number of elements in queue
   */
  private int size() {
    return heap.size;
  }

  /**
   * Gets priority of element specified.
   *
   * @param k item
   * @return priority of item
   */
  @Override
  public final int keyOf(Node2 k) {
    return handles[k.index()].key;
  }

  private void remove(Node2 k) {
    heap.remove(handles[k.index()]);
    handles[k.index()] = null;
  }


  /**
   * Empties queue.
   */
  @Override
  public final void clear() {
    // Resets only the handles of nodes in the graph's node list, then empties the heap.
    NodeIterator nodes = context.nodeList.nodes();
    while (nodes.ok()) {
      if (contains(nodes.node())) {
        handles[nodes.node().index()] = null;
      }
      nodes.next();
    }
    heap.clear();
  }

  @Override
  public final void release() {
  }

}
