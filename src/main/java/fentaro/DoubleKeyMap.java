package fentaro;

/**
 * Stores priority values double type.
 */
public final class DoubleKeyMap {
  /**
   * @param capacity capacity of the map
   * @param m map read accessor
   * @param i map write accessor
   */
  public DoubleKeyMap(int capacity, PropertyReader m, PropertyWriter i) {
    // insert writes handles through i while lookups read through m, so both must see the same
    // storage or decreaseKey, getKey and contains miss inserted keys.
    this.map = m;
    this.index = i;
    heap = new DoubleHeap(capacity);
  }

  public DoubleHeap heap;

  public PropertyReader map;

  public PropertyWriter index;


  /**
   * @param k the key
   * @param p the priority
   *
   */
  public final void insert(Object k, double p) {
    DoubleHeapNode h = heap.add(p, k);
    index.put(k, h);
  }

  /**
   * @param k the key
   * @param p the priority
   */
  public final void decreaseKey(Object k, double p) {
    // k must be queued; DoubleHeap.decreaseKey only sifts up, so p must not exceed the current
    // priority.
    DoubleHeapNode h = (DoubleHeapNode) map.getValue(k);
    heap.decreaseKey(h, p);
  }

  /**
   * @param k the key
   * @param p the priority
   */
  private void increaseKey(Object k, double p) {
    DoubleHeapNode h = (DoubleHeapNode) map.getValue(k);
    heap.increaseKey(h, p);
  }

  /**
   * @param k the key
   * @param p the priority
   */
  public final void updateKey(Object k, double p) {
    DoubleHeapNode h = (DoubleHeapNode) map.getValue(k);
    heap.updateKey(h, p);
  }


  /**
   * @return deleted element
   */
  public final Object removeMin() {
    // Slot 1 is the minimum; the map must not be empty.
    DoubleHeapNode minN = heap.nodes[1];
    heap.removeNode(minN);
    Object e = minN.value;
    // Writing null is what makes contains return false for e afterwards.
    index.put(e, null);
    return e;
  }

  /**
   * @return access to minimum element
   */
  private Object minValue() {
    return heap.nodes[1].value;
  }

  /**
   * @return key of access to minimum priority
   */
  public final double minKey() {
    return heap.nodes[1].priority;
  }

  /**
   * @param k the key
   * @return true if queue contains item, otherwise false
   */
  private boolean contains(Object k) {
    if (map.getValue(k) != null) {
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
  private boolean isEmpty() {
    return heap.isEmpty();
  }

  /**
   * @return number of elements in queue
   */
  private int size() {
    return heap.size;
  }

  /**
   * @param k the key
   * @return priority of item
   */
  public final double getKey(Object k) {
    return ((DoubleHeapNode) map.getValue(k)).priority;
  }

  /**
   * @param k the key
   */
  private void remove(Object k) {
    DoubleHeapNode h = (DoubleHeapNode) map.getValue(k);
    heap.removeNode(h);
    index.put(k, null);
  }

  /**
   * Empties queue.
   */
  private void clear() {
    // Removing entries one by one also nulls each key's handle before the heap is cleared.
    while (!heap.isEmpty()) {
      removeMin();
    }
    heap.clear();
  }


  private void releaseAll() {
    // Any later call on this object throws NullPointerException.
    map = null;
    index = null;
    heap = null;
  }
}
