package fentaro;

/**
 * Interface of priority queue with double priorities.
 */
public interface DoubleKeyQueue {
  /**
   * Checks if the queue is empty.
   *
   * @return true if empty, otherwise false
   */
  boolean isEmpty();

  /**
   * Checks if the queue contains the element specified.
   *
   * @param k element
   * @return true if queue contains elements, otherwise false
   */
  boolean contains(Node2 k);

  /**
   * Inserts into the queue the element specified.
   *
   * @param k element to insert into queue
   * @param p priority of element
   */
  void insert(Node2 k, double p);

  /**
   * Deletes (extracts) the queue's minimum element.
   *
   * @return queue's minimum element
   */
  Node2 removeMin();

  /**
   * @return access to queue's minimum element
   */
  Node2 peekMin();

  /**
   * Decrease priority of the element specified.
   *
   * @param k element
   * @param p new priority of element
   */
  void decreaseKey(Node2 k, double p);

  /**
   * Empties queue.
   */
  void clear();

  /**
   * Gets priority of the element specified.
   *
   * @return priority
   */
  double getPriority(Node2 k);

  /**
   * DoubleIndexedQueue leaves this empty, so calling it there releases nothing and the queue stays
   * usable. Unlike clear, it does not remove entries.
   */
  void finish();
}
