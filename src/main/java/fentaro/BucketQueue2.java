/*
 * Queue of graph nodes that hands them out lowest key first, keeping one NodeList per key. lowest
 * marks where the next poll starts its search, and count tells the queue empty without scanning
 * the buckets.
 */
package fentaro;

/**
 * Min-first bucket queue of the nodes of one graph for keys 0..size-1. Nodes of equal key leave
 * in the order they were added.
 */
final class BucketQueue2 {

  private final Graph graph;
  private NodeList[] buckets;
  private int lowest;
  private int count;

  BucketQueue2(Graph graph, int size) {
    this.graph = graph;
    this.buckets = new NodeList[size];
    for (int i = 0; i < size; i++) {
      buckets[i] = new NodeList();
    }
    // A lowest equal to size means no bucket has been filled yet; the first add lowers it.
    this.lowest = size;
  }

  final void add(Node2 node, int key) {
    // The key must lie in 0..size-1, or the array access fails.
    buckets[key].add(node);
    if (key < lowest) {
      lowest = key;
    }
    count++;
  }

  final boolean isEmpty() {
    return count == 0;
  }

  /**
   * Removes and returns a node of the lowest key, or null when the queue is empty.
   */
  final Node2 poll() {
    if (count == 0) {
      return null;
    }
    // lowest only moves up here and only moves down in add, so a run of polls scans each bucket at
    // most once between adds.
    while (buckets[lowest].isEmpty()) {
      lowest++;
    }
    count--;
    return buckets[lowest].pop();
  }

  /**
   * Drops all nodes; the queue is not used afterwards.
   */
  final void close() {
    for (NodeList bucket : buckets) {
      bucket.clear();
    }
    // After close the array is empty, so any later add fails on the index.
    buckets = new NodeList[0];
    count = 0;
  }
}
