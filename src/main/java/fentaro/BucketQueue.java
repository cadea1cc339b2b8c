/*
 * Priority queue over priorities 0 to maxPriority with one node list per priority; poll returns a
 * node from the highest non-empty bucket.
 */
package fentaro;

final class BucketQueue implements NodePriorityQueue {

  private int maxPriority;
  private int topBucket;
  private NodeList[] buckets;

  public BucketQueue(int maxPriority) {
    this.maxPriority = maxPriority;
    this.topBucket = -1;
    this.buckets = new NodeList[maxPriority + 1];
    for(int i = 0; i < (maxPriority + 1); i++) buckets[i] = new NodeList();
  }

  @Override
  public final Node2 poll() {
    while((topBucket >= 0) && (buckets[topBucket].isEmpty())) --topBucket;
    if(topBucket >= 0) return buckets[topBucket].pop();
    return null;
  }

  @Override
  public final void pushFront(Node2 node, int priority) {
    // A priority outside 0..maxPriority throws ArrayIndexOutOfBoundsException.
    buckets[priority].push(node);
    if(priority > topBucket) topBucket = priority;
  }

  @Override
  public final void add(Node2 node, int priority) {
    buckets[priority].add(node);
    if(priority > topBucket) topBucket = priority;
  }

  @Override
  public final boolean isEmpty() {
    while((topBucket >= 0) && (buckets[topBucket].isEmpty())) --topBucket;
    if(topBucket < 0) return true;
    return false;
  }

  @Override
  public final void clear() {
    for(int i = 0; i <= maxPriority; i++) buckets[i].clear();
    // After this, the next insert sets topBucket to its own priority.
    topBucket = -1;
  }

}
