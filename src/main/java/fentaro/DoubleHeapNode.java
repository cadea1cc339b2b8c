package fentaro;

/**
 * Handle for entries in the double heap. This class is used to have a direct
 * access to a heap element.
 * <p>
 * priority is used for comparison in heap, value is the stored element.
 * heapIndex points to the position of the entry in the heap.
 */
public final class DoubleHeapNode {

  double priority;

  Object value;

  int heapIndex;

  /**
   * @param p     the priority
   * @param value the value
   * @param index index
   */
  DoubleHeapNode(double p, Object value, int index) {
    // Change priority only through the heap's key methods, which re-sift; heapIndex stays within 1
    // to size while the node is queued.
    this.priority = p;
    this.value = value;
    this.heapIndex = index;
  }

}
