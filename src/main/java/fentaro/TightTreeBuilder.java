package fentaro;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates tight tree, the spanning tree with edges with zero slack.
 * Moves node potentials accordingly.
 *
 */
public final class TightTreeBuilder {

  private NodeList tree;
  /**
   * A non-null entry means the node has joined the tree. It stays set after the node leaves the
   * list, so retired nodes are never re-added.
   */
  private ListNode2[] entries; // entries to <code>tree</code>
  /**
   * Holds retired nodes and Integer shifts interleaved, in the order they happened.
   */
  private List trace; // history of changes in <code>potentials</code>
  private int treeSize;
  private int[] potentials;
  private int[] lengths;
  private int[] marks; // validity marks for <code>queue</code>
  private int stamp; // the timestamp for marking
  private FifoQueue queue; // used in different scans
  private static final boolean DEBUG = false;

  /**
   * Grows a tree of edges with zero slack from the first node,
   * shifting node levels, until no node is left to scan
   * or the time limit is reached.
   * Afterwards the levels are shifted so that the minimum is zero.
   * @param g the graph
   * @param levels the levels per node
   * @param lengths the length per edge
   * @param timeout the time limit in milliseconds
   * @return the final height, which is maximum minus minimum level plus one
   */
  public final int solve(final Graph g, final int[] levels, final int[] lengths,
                      final long timeout) {
    final long t = System.currentTimeMillis();

    this.entries = new ListNode2[g.nodes.count];
    this.tree = new NodeList();
    // potentials is the caller's levels array itself, so every shift below writes into levels.
    this.potentials = levels;
    this.lengths = lengths;
    this.marks = new int[g.nodes.count];
    this.stamp = 0;
    this.queue = new FifoQueue(entries.length);
    this.trace = new ArrayList(2*g.nodes.count); // to store changes
    this.treeSize = 0;

    final Node2 root = g.firstNode();
    int i = root.index();
    queue.offer(root);
    entries[i] = tree.addNode(root); // start the tree at the root

    // The time limit is checked only between rounds; one growTightTree call always runs until the
    // queue is empty.
    while (!queue.isEmpty() && (System.currentTimeMillis() - t < timeout)) {
      growTightTree(); // let it be tight
      // When the list plus retired nodes cover the graph, no outside node is left to pull in by
      // shifting.
      if (tree.size() + treeSize < g.nodes.count)
        growTree();
    }

    // move changes to the potentials
    int delta = 0;
    Object value;
    // Backward replay gives each retired node the sum of shifts made after it left the list. For
    // example, trace u,+2,w,-1 gives w -1 and u +1.
    for (i = trace.size() - 1; i >= 0; i--)
      if ((value = trace.get(i)) instanceof Integer)
        delta += ((Integer)value).intValue();
      else
        potentials[((Node2)value).index()] += delta;

    // shift the potentials so that the minimum is zero
    int min = Integer.MAX_VALUE, max = 0;
    // min and max are taken before the shift, so the height is unaffected by it. For example,
    // levels 3..7 become 0..4 and 5 is returned.
    for (i = potentials.length-1; i >= 0; i--) {
      min = Math.min(min, potentials[i]);
      max = Math.max(max, potentials[i]);
    }
    // levels and potentials are the same array, so this shifts potentials too.
    for (i = levels.length-1; i >= 0; i--)
      levels[i] -= min;

    // clean up
    entries = null;
    tree = null;
    trace = null;
    this.lengths = null;
    queue = null;
    potentials = null;
    return max - min + 1;
  }

  /**
   * Solves a tight tree problem without a time limit.
   * @param g the graph
   * @param levels the node levels
   * @param lengths the length per edge
   * @return the final height, which is maximum minus minimum level plus one
   */
  private int solveFully(final Graph g, final int[] levels, final int[] lengths) {
    return solve(g, levels, lengths, Long.MAX_VALUE);
  }

  private void growTree() {
    int delta = Integer.MAX_VALUE; // suggested delta; could change sign
    Node2 u, v;
    // A fresh stamp keeps marks from earlier rounds from blocking enqueues in this one.
    stamp++; // new timestamp

    // true if delta came from an in-neighbor; decides the sign of the shift
    boolean updStamp = true;

    // find safe relative shift
    ListNode2 nd = tree.head;
    boolean root = true;
    while (nd != null) {
      u = (Node2)nd.value;
      root = true;
      for (Edge e = u.firstIn; e != null; e = e.nextIn) {
        v = e.source;
        if (entries[v.index()] == null) {
          root = false;
          // dd is the slack of edge v->u. Only positive slack can be closed by shifting the tree.
          int dd = potentials[u.index()] - potentials[v.index()]
                    - lengths[e.index()];
          if (dd > 0) {
            // found an external in-neighbor
            if (dd < delta) {
              delta = dd; // new delta
              // Once a smaller slack is found, the earlier candidates will not become tight with
              // this shift. The new stamp voids their marks.
              queue.clear(); // all previous is not needed any more
              stamp++; // new timestamp
              queue.enqueue(v); // add it to the new queue
              marks[v.index()] = stamp; // mark it as checked
              // Ties are accepted only on the side that produced delta, since in- and
              // out-neighbors need opposite shift directions.
              updStamp = true;
            }
            else if (updStamp && dd == delta && marks[v.index()] < stamp) {
              // another in-neighbor with the same delta
              queue.enqueue(v); // add it to the queue
              marks[v.index()] = stamp; // mark it as checked
            }
          }
        }
      }
      for (Edge e = u.firstOut; e != null; e = e.nextOut) {
        v = e.target;
        if (entries[v.index()] == null) {
          root = false;
          int dd = potentials[v.index()] - potentials[u.index()]
                    - lengths[e.index()];
          if (dd > 0) {
            // found an external out-neighbor
            if (dd < delta) {
              delta = dd; // new delta
              queue.clear(); // all previous is not needed any more
              stamp++; // new timestamp
              queue.enqueue(v); // add it to the new queue
              marks[v.index()] = stamp; // mark it as checked
              updStamp = false;
            }
            else if (!updStamp && dd == delta && marks[v.index()] < stamp) {
              // another out-neighbor with the same delta
              queue.enqueue(v); // add it to the queue
              marks[v.index()] = stamp; // mark it as checked
            }
          }
        }
      }
      // A node with no outside neighbor can never grow the tree again, so it leaves the list and
      // is recorded in trace.
      if (root) {
        trace.add(u); // here appears in trace
        treeSize++;
        tree.removeNode(entries[u.index()]); // remove from tree
      }
      nd = nd.next;
    }

    if (delta == Integer.MAX_VALUE) return; // no outside node can be reached by shifting
    // adjust the negative slack to the found delta;
    if (updStamp) delta = -delta;
    // For an in-neighbor, lowering the list nodes by delta makes edge v->u tight; for an
    // out-neighbor, raising them makes u->v tight.
    trace.add(new Integer(delta));
    nd = tree.head;
    while (nd != null) {
      potentials[((Node2)nd.value).index()] += delta;
      nd = nd.next;
    }

    // move queued nodes into the tree
    for (int i = queue.size(); i > 0; i--) {
      u = (Node2)queue.poll();
      this.entries[u.index()] = tree.addNode(u);
      queue.enqueue(u);
    }
  }

  /**
   * Breadth-first scan that adds every outside neighbor joined by a zero-slack edge. A scanned
   * node with no non-tight outside neighbor retires.
   */
  private void growTightTree() {
    while (!queue.isEmpty()) {
      boolean root = true;
      Node2 u = (Node2)queue.poll(), v;
      int i = u.index();
      for (Edge e = u.firstOut; e != null; e = e.nextOut) {
        v = e.target;
        if (entries[v.index()] == null)
          if (potentials[v.index()] - potentials[i] - lengths[e.index()] == 0) {
            queue.enqueue(v);
            entries[v.index()] = tree.addNode(v);
          }
          else
            root = false; // locked by an out-neighbor
      }
      for (Edge e = u.firstIn; e != null; e = e.nextIn) {
        v = e.source;
        if (entries[v.index()] == null)
          if (potentials[i] - potentials[v.index()] - lengths[e.index()] == 0) {
            queue.enqueue(v);
            entries[v.index()] = tree.addNode(v);
          }
          else
            root = false; // locked by an in-neighbor
      }
      if (root) {
        trace.add(u); // here appears in trace
        treeSize++;
        tree.removeNode(entries[i]); // remove from tree
      }
    }
  }

  private void checkTightTree(final Graph g) {
    // Clearing entries lets countTightNodes reuse them as visited marks.
    for (int i = entries.length-1; i >= 0; i--) entries[i] = null;
    if (g.nodes.count - countTightNodes(g.firstNode()) != 0)
      System.err.println("TightTree Check failed! ");
  }

  /**
   * Recursion depth grows with the length of tight paths.
   */
  private int countTightNodes(final Node2 root) {
    int i = root.index();
    entries[i] = tree.addNode(root); // make tree at root & mark this

    int counter = 1;
    for (EdgeCursor it = root.outEdges(); it.hasCurrent(); it.advance()) {
      Node2 n = it.current().opposite(root);
      if (entries[n.index()] == null)
        if (potentials[n.index()] - potentials[root.index()]
                        - lengths[it.current().index()] == 0)
          counter += countTightNodes(n);
    }
    for (EdgeCursor it = root.inEdges(); it.hasCurrent(); it.advance()) {
      Node2 n = it.current().opposite(root);
      if (entries[n.index()] == null)
        if (potentials[root.index()] - potentials[n.index()]
                        - lengths[it.current().index()] == 0)
          counter += countTightNodes(n);
    }
    return counter;
  }
}
