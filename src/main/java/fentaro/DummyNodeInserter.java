/*
 * Wraps another layout step and adds temporary nodes around it. For each node whose out-degree or
 * in-degree is even and at least two, it adds one node in the adjacent layer, midway between that
 * node's two middle neighbours, joined to it by one new edge. layout then runs the delegate on the
 * enlarged graph. Afterwards it removes every added node from its layer list and from the graph.
 * The pathEntries, insertions and layerIds fields are shared by insertDummyNodes, layout and
 * reattachDummyNodes, so these run in that order within one layout call. TopOrderComparator and
 * BottomOrderComparator read the per-layer index array that insertDummyNodes builds.
 */
package fentaro;

import java.util.Comparator;

/**
 * Layering step that temporarily inserts dummy nodes between the two middle
 * neighbours of nodes with an even degree, delegates to another step and
 * removes the dummy nodes again afterwards.
 */
public final class DummyNodeInserter implements LayoutStep2 {
  protected LayoutStep2 delegate;

  protected NodeMap layerMap;
  /**
   * Pairs each added node with the layer list it went into, so that exactly those insertions can
   * be undone.
   */
  private NodeList insertions;
  /**
   * Maps every node in a layer to its ListNode2 entry, so that entries can be walked with
   * next/prev and removed directly.
   */
  private NodeMap pathEntries;
  private NodeMap layerIds;

  /**
   * Creates a DummyNodeInserter with delegate as delegating step
   * 
   * @param delegate
   *          a LayoutStep2 implementation to delegate to
   */
  public DummyNodeInserter(final LayoutStep2 delegate) {
    this.delegate = delegate;
  }

  @Override
  public final void layout(final LayoutGraph g, final NodeList[] rows, final PropertyReader layerIds) {
    // A NodeMap is required because the layer id of every added node is written into it.
    if (layerIds instanceof NodeMap) {
      this.layerIds = (NodeMap) layerIds;
      pathEntries = g.newNodeMap();
      insertions = new NodeList();
      insertDummyNodes(g, rows, this.layerIds);
      delegate.layout(g, rows, this.layerIds);
      // Added nodes are removed only after the delegate has run, so they take part in its work but
      // are gone from the rows when layout returns.
      reattachDummyNodes(g);
      if (this.layerIds != layerIds) {
        throw new IllegalStateException(
            "Expected NodeMap layerID!");
      }
      // Per-call state is dropped here, including the map given to setConstraints, so a later call
      // builds its maps from scratch.
      g.disposeNodeMap(pathEntries);
      pathEntries = null;
      insertions = null;
      layerMap = null;
    } else {
      throw new IllegalStateException(
          "Expected NodeMap layerID!");
    }
  }

  @Override
  public final void setConstraints(final NodeMap layerMap) {
    this.layerMap = layerMap;
    delegate.setConstraints(layerMap);
  }

  @Override
  public final void setLayerSpacing(final double layerSpacing) {
    delegate.setLayerSpacing(layerSpacing);
  }

  @Override
  public final void setOffset(final double portSpacing) {
    delegate.setOffset(portSpacing);
  }

  @Override
  public final void setNodeSpacing(final double nodeSpacing) {
    delegate.setNodeSpacing(nodeSpacing);
  }

  @Override
  public final void setEdgeSpacing(final double edgeSpacing) {
    delegate.setEdgeSpacing(edgeSpacing);
  }

  /**
   * Runs two passes. The first goes top-down over out-edges and adds nodes in the layer below. The
   * second goes bottom-up over in-edges and adds nodes in the layer above. The outEdges buffer is
   * sized to the edge count, so it can hold any single node's edges.
   */
  private void insertDummyNodes(final LayoutGraph g, final NodeList[] nodesInLayers, final NodeMap layerIds) {
    final Edge[] outEdges = new Edge[g.edges.count];
    final int[] nodeIndices = new int[g.nodes.count];
    int index;
    ListNode2 pathEntry;
    // Records each node's zero-based position within its own layer, along with its list entry; for
    // example, the third node of any layer gets index 2.
    for (int i = 0; i < nodesInLayers.length; i++) {
      index = 0;
      for (pathEntry = nodesInLayers[i].head; pathEntry != null; pathEntry = pathEntry.next) {
        pathEntries.put(pathEntry.value, pathEntry);
        nodeIndices[((Node2) pathEntry.value).index()] = index;
        index++;
      }
    }
    final Comparator topOrderComparator = new TopOrderComparator(this, nodeIndices);
    final Comparator bottomOrderComparator = new BottomOrderComparator(this, nodeIndices);
    NodeList newNodes = null;
    for (int i = 0; i < (nodesInLayers.length - 1); i++) {
      newNodes = nodesInLayers[i + 1];
      for (pathEntry = nodesInLayers[i].head; pathEntry != null; pathEntry = pathEntry.next) {
        Node2 node = null;
        Edge oEdge = null;
        Edge nEdge = null;
        node = ((Node2) pathEntry.value);
        // Only an even degree has two middle neighbours to place a node between; an odd degree has
        // a single median and is left alone.
        if (node.outDegree > 1 && (node.outDegree % 2) == 0) {
          index = 0;
          for (oEdge = node.firstOut; oEdge != null; oEdge = oEdge.nextOut) {
            outEdges[index] = oEdge;
            index++;
          }
          // After sorting by target position, entries d/2-1 and d/2 are the two middle targets;
          // for example, degree 4 picks sorted edges 1 and 2.
          fentaro.Comparisons.sort(outEdges, 0, index,
              bottomOrderComparator);
          index = node.outDegree / 2;
          nEdge = outEdges[index - 1];
          ListNode2 firstEntry = (ListNode2) pathEntries
              .get(outEdges[index - 1].target);
          ListNode2 secondEntry = (ListNode2) pathEntries
              .get(outEdges[index].target);
          // Nothing is inserted when both middle edges lead to the same node.
          if (firstEntry != secondEntry) {
            boolean right = true;
            // Alternately steps the left entry right and the right entry left until they meet.
            // With entries at positions 2 and 5, the steps go 3/5, 3/4, 4/4, so the new node goes
            // before position 4.
            while (firstEntry != secondEntry) {
              if (right) {
                right = false;
                firstEntry = firstEntry.next;
              } else {
                right = true;
                secondEntry = secondEntry.prev;
              }
            }
            final Node2 dummyNode = g.newNode();
            insertions.add(NodePair.of(dummyNode,
                newNodes));
            // The entry returned by insertBefore is stored so that reattachDummyNodes can remove
            // it without searching the list.
            pathEntries.put(dummyNode, newNodes
                .insertBefore(dummyNode, firstEntry));
            // The layer id i + 1 matches newNodes, the list the node was inserted into.
            layerIds.put(dummyNode, i + 1);
            g.createEdge(node, nEdge, dummyNode, null, 0, 0);
            g.place(dummyNode, 0.0D, 0.0D);
          }
        }
      }
    }
    newNodes = null;
    // Mirror of the first pass. Nodes added there have in-degree 1, so the in-degree test below
    // skips them.
    for (int i = nodesInLayers.length - 1; i > 0; i--) {
      newNodes = nodesInLayers[i - 1];
      for (pathEntry = nodesInLayers[i].head; pathEntry != null; pathEntry = pathEntry.next) {
        Node2 node = null;
        Edge iEdge = null;
        Edge nEdge = null;
        node = ((Node2) pathEntry.value);
        if (node.inDegree > 1 && (node.inDegree % 2) == 0) {
          index = 0;
          for (iEdge = node.firstIn; iEdge != null; iEdge = iEdge.nextIn) {
            // The outEdges buffer is reused for the in-edges.
            outEdges[index] = iEdge;
            index++;
          }
          fentaro.Comparisons.sort(outEdges, 0, index, topOrderComparator);
          index = node.inDegree / 2;
          nEdge = outEdges[index - 1];
          ListNode2 firstEntry = (ListNode2) pathEntries
              .get(outEdges[index - 1].source);
          ListNode2 secondEntry = (ListNode2) pathEntries
              .get(outEdges[index].source);
          if (firstEntry != secondEntry) {
            boolean right = true;
            while (firstEntry != secondEntry) {
              if (right) {
                right = false;
                firstEntry = firstEntry.next;
              } else {
                right = true;
                secondEntry = secondEntry.prev;
              }
            }
            final Node2 dummyNode = g.newNode();
            insertions.add(NodePair.of(dummyNode,
                newNodes));
            pathEntries.put(dummyNode, newNodes
                .insertBefore(dummyNode, firstEntry));
            layerIds.put(dummyNode, i - 1);
            g.createEdge(dummyNode, null, node, nEdge, 0, 0);
            g.place(dummyNode, 0.0D, 0.0D);
          }
        }
      }
    }
  }

  /**
   * Walks the insertions in the order they were made, taking each node out of its layer list
   * through its stored entry and then out of the graph.
   */
  private void reattachDummyNodes(final LayoutGraph g) {
    NodePair nP;
    Node2 node;
    for (ListNode2 pathEntry = insertions.head; pathEntry != null; pathEntry = pathEntry.next) {
      nP = (NodePair) pathEntry.value;
      node = (Node2) nP.node;
      ((NodeList) nP.list).removeEntry((ListNode2) pathEntries.get(node));
      g.removeNode(node);
    }
  }

  private LayoutStep2 getDelegate() {
    return delegate;
  }

  private void setDelegate(final LayoutStep2 delegate) {
    this.delegate = delegate;
  }

}
