/*
 * FIFO view of NodeList: enqueue appends at the tail and dequeue takes from the head, so nodes
 * leave in the order they entered.
 */
package fentaro;

/**
 * A {@link NodeList} used as a first-in first-out queue.
 */
public final class NodeQueue extends NodeList {

  public NodeQueue() {
    super();
  }

  /** The capacity is only a hint; the list grows as needed. */
  public NodeQueue( int capacity ) {
    super();
  }

  /** A queue holding the nodes of c in cursor order. */
  public NodeQueue( NodeCursor c ) {
    // The nodes are added in the order the cursor visits them, so the first node of c is dequeued
    // first.
    super( c );
  }

  public final void enqueue( Node2 v ) {
    addLast( v );
  }

  public final Node2 dequeue() {
    return pollFirst();
  }
}
// EOF
