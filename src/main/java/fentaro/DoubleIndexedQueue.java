/*
 * Min-priority queue of graph nodes keyed by double values, backed by a DoubleHeap whose entries
 * carry the node as their value. The handles array maps each node's index to that node's heap
 * entry. That lets decreaseKey, setPriority, contains and getPriority reach an entry directly
 * instead of searching the heap. Removing an entry nulls its handle, so a null handle means the
 * node is not queued.
 */
package fentaro;

/**
 * Stores priority values double type.
 */
public final class DoubleIndexedQueue implements DoubleKeyQueue {
  public DoubleHeap heap;

  public DoubleHeapNode[] handles;
  private Graph context;


  /**
   * Create priority queue sized to the node count of the given graph.
   * @param p graph
   */
  public DoubleIndexedQueue(Graph p) {
    context = p;
    heap = new DoubleHeap(p.nodeList.size);
    handles = new DoubleHeapNode[p.nodeList.size];
  }

  @Override
  public final void insert(Node2 k, double p) {
    DoubleHeapNode h = heap.add(p, k);
    // When the index is past the array end, the array grows to double its length or to index + 1,
    // whichever is larger; for length 10 and index 25 the new length is max(20, 26) = 26.
    if (k.index() < handles.length) {
      handles[k.index()] = h;
    } else {
      DoubleHeapNode[] newA =
          new DoubleHeapNode[Math.max(2 * handles.length, k.index() + 1)];
      System.arraycopy(handles, 0, newA, 0, handles.length);
      handles = newA;
      handles[k.index()] = h;
    }
  }

  @Override
  public final void decreaseKey(Node2 k, double p) {
    // This only sifts the entry up, so k must be queued and p must not exceed its current
    // priority; setPriority picks the direction itself.
    DoubleHeapNode h = handles[k.index()];
    heap.decreaseKey(h, p);
  }

  private void increaseKey(Node2 k, double p) {
    DoubleHeapNode h = handles[k.index()];
    heap.increaseKey(h, p);
  }

  public final void setPriority(Node2 k, double p) {
    DoubleHeapNode h = handles[k.index()];
    heap.updateKey(h, p);
  }



  @Override
  public final Node2 removeMin() {
    // Slot 1 of the heap holds the minimum, so the queue must be non-empty here.
    DoubleHeapNode minN = heap.nodes[1];
    heap.removeNode(minN);
    Node2 e = (Node2) minN.value;
    // Clearing the handle after removal keeps contains false for this node until it is inserted
    // again.
    handles[e.index()] = null;
    return e;
  }

  @Override
  public final Node2 peekMin() {
    return (Node2) heap.nodes[1].value;
  }



  private double minPriority() {
    return heap.nodes[1].priority;
  }

  @Override
  public final boolean contains(Node2 k) {
    if (handles[k.index()] != null) {
      return true;
    } else {
      return false;
    }
  }

  @Override
  public final boolean isEmpty() {
    return heap.isEmpty();
  }

  private int size() {
    return heap.size;
  }

  @Override
  public final double getPriority(Node2 k) {
    return handles[k.index()].priority;
  }

  private void remove(Node2 k) {
    heap.removeNode(handles[k.index()]);
    handles[k.index()] = null;
  }

  @Override
  public final void clear() {
    // Handles are nulled only for nodes reached through the graph's node list, before the heap
    // drops all entries.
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
  public final void finish() {
  }
}
