package fentaro;

/**
 * Handle for entries in object heap. This class is used to have a direct
 * access to an object heap element.
 * <p/>
 * value is used for comparison in heap, key is the stored element.
 * heapIndex points to the position of the entry in the heap.
 */
final class ObjectHeapNode {
  /**
   * The key.
   */
  Object key;

  /**
   * The value.
   */
  Object value;

  /**
   * The heap index.
   */
  int heapIndex;

  /**
   * Instantiates a new object heap node.
   *
   * @param value     the value
   * @param key       the key
   * @param heapIndex the heap index
   */
  ObjectHeapNode(Object value, Object key, int heapIndex) {
    // heapIndex is kept current by siftUp and siftDown; after removeNode it is stale and the
    // handle must not be reused.
    this.value = value;
    this.key = key;
    this.heapIndex = heapIndex;
  }
}
