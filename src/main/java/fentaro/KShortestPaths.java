/*
 * Builds, for each vertex, a persistent heap of sidetrack edges for k-shortest-path search.
 * buildSidetracksHeap puts a vertex's cheapest outgoing sidetrack in a new tree node and keeps its
 * other sidetracks in a cost-ordered BinaryHeap. It then inserts that node into prevVertex's tree
 * heap by copying the path, so earlier heaps stay intact and share structure.
 * treeHeaps[prevVertex] must be built before the vertex that extends it.
 */
package fentaro;

final class KShortestPaths {

  /**
   * Root of each vertex's tree heap, indexed like nodes; an entry may be shared with the previous
   * vertex.
   */
  SidetrackNode[] treeHeaps;
  Node2[] nodes;
  /**
   * Per-edge cost, used both to pick the cheapest sidetrack and to order the heaps.
   */
  PropertyStore costs;
  PropertyStore sidetracks;
  static boolean debug = false;

  private LinkedNodeList createPathList(Graph graphObj, PropertyReader costs, Node2 source, Node2 terminal, int k) {
    LinkedNodeList list = new LinkedNodeList();
    list.push(new KShortestPathIterator(this, graphObj, costs, source, terminal, k, k));
    return list;
  }

  private ListCursor createHeap(Graph graphObj, PropertyReader costs, Node2 source, Node2 terminal, int heapId) {
    return new KShortestPathIterator(this, graphObj, costs, source, terminal, 31, heapId);
  }

  /**
   * A prevVertex of -1 means there is no heap to extend.
   */
  final void buildSidetracksHeap(int vertex, int prevVertex) {
    if (debug) {
      DebugOut.println(new StringBuilder("buildSidetracksHeap(").append(vertex).append(',').append(prevVertex).append(")").toString());
    }
    SidetrackNode prevHeap = prevVertex != -1 ? treeHeaps[prevVertex] : null;
    int heapSize = 0;
    Edge minEdge = null;
    for (Edge edge = nodes[vertex].firstOut; edge != null; edge = edge.nextOut) {
      boolean isSidetrack = sidetracks.getBool(edge);
      double delta = costs.getDouble(edge);
      if (debug) {
        DebugOut.println(new StringBuilder("edge=").append(edge).append(" isSideTrack=").append(isSidetrack).append("  delta=").append(delta).toString());
      }
      if (isSidetrack) {
        // The first sidetrack seeds minEdge without being counted, so heapSize ends one below the
        // number of sidetracks: three sidetracks give heapSize 2.
        if (minEdge == null) {
          minEdge = edge;
        } else {
          if (delta < costs.getDouble(minEdge)) {
            minEdge = edge;
          }
          heapSize++;
        }
      }
    }
    if (minEdge != null) {
      if (debug) {
        DebugOut.println(new StringBuilder("heapSize=").append(heapSize).append("  min=").append(describeEdge(minEdge, costs)).toString());
      }
      treeHeaps[vertex] = new SidetrackNode();
      treeHeaps[vertex].edge = minEdge;
      treeHeaps[vertex].sidetrackCount = heapSize;
      treeHeaps[vertex].vertex = vertex;
      if (heapSize > 0) {
        // all sidetracks of this vertex except the cheapest one
        Edge[] others = new Edge[heapSize];
        int n = 0;
        for (Edge edge = nodes[vertex].firstOut; edge != null; edge = edge.nextOut) {
          if (sidetracks.getBool(edge) && edge != minEdge) {
            others[n++] = edge;
          }
        }
        DistanceComparator comparator = new DistanceComparator(this);
        treeHeaps[vertex].sidetracks = new BinaryHeap(others, comparator);
      } else {
        treeHeaps[vertex].sidetracks = null;
      }
      if (debug) {
        DebugOut.println("preTreeHeapAdd");
      }
      dumpTree(treeHeaps[vertex], 0);
      treeHeaps[vertex] = newTreeHeapAdd(prevHeap, treeHeaps[vertex]);
      if (debug) {
        DebugOut.println("postTreeHeapAdd");
      }
      dumpTree(treeHeaps[vertex], 0);
      return;
    }
    // With no sidetracks, the vertex reuses its predecessor's heap unchanged.
    treeHeaps[vertex] = prevHeap;
    if (debug) {
      DebugOut.println("no sidetracks. propagating prev");
    }
  }

  static void collectPathEdges(Node2 from, Node2 to, PropertyReader predecessors, EdgeList edges) {
    Edge edge;
    // Walks from from to to; each step takes from's predecessor edge and moves on to that edge's
    // target.
    for (; from != to; from = edge.target) {
      edge = (Edge) predecessors.get(from);
      edges.add(edge);
    }
  }

  final void dumpTree(SidetrackNode node, int indent) {
    // Prints a node, then its left subtree, then loops on the right subtree one level deeper
    // instead of recursing; output appears only when debug is set.
    while (true) {
      for (int i = 0; i < indent; i++) {
        if (debug) {
          DebugOut.print(" ");
        }
      }
      if (node == null) {
        if (debug) {
          DebugOut.println("-");
        }
        return;
      }
      if (debug) {
        DebugOut.print(describeEdge(node.edge, costs) + " nDescent=" + node.descentCount);
      }
      if (debug) {
        DebugOut.print(" [");
      }
      if (node.sidetracks != null) {
        for (int i = 0; i < node.sidetrackCount; i++) {
          if (debug) {
            DebugOut.print(describeEdge((Edge) node.sidetracks.items[i], costs));
          }
        }
      }
      if (debug) {
        DebugOut.println("]");
      }
      if (node.left == null && node.right == null) {
        return;
      }
      dumpTree(node.left, indent + 1);
      SidetrackNode right = node.right;
      indent++;
      node = right;
    }
  }

  static String describeEdge(Edge edgObj, PropertyReader costs) {
    // Formats an edge as (source target cost) with the cost truncated; for example, cost 3.7 gives
    // (2 5 3).
    return new StringBuilder("(").append(edgObj.source.index()).append(' ').append(edgObj.target.index()).append(' ').append((int)costs.getDouble(edgObj)).append(")").toString();
  }

  // persistent insert: the path from the root is copied, the original tree stays unchanged
  private SidetrackNode newTreeHeapAdd(SidetrackNode root, SidetrackNode added) {
    if (root == null) {
      added.right = null;
      added.left = null;
      added.descentCount = 0;
      return added;
    }
    if (debug) {
      DebugOut.println(new StringBuilder("newTreeHeapAdd(").append(root.vertex).append(",").append(added.vertex).append(")").toString());
    }
    SidetrackNode copy = (SidetrackNode) root.clone();
    copy.descentCount++;
    // Side 0 sends the insert right and side 1 sends it left. It goes left when left is empty,
    // right when right is empty, and otherwise into the subtree with fewer descendants, taking the
    // right one on a tie.
    int side = copy.left != null && (copy.right == null || copy.right.descentCount <= copy.left.descentCount) ? 0 : 1;
    // If the new node is cheaper, it takes the copied root's place, children and count, and the
    // copy is pushed down instead. For example, inserting cost 3 under a lone root of cost 5
    // yields 3 with 5 as its left child.
    if (costs.getDouble(copy.edge) > costs.getDouble(added.edge)) {
      added.left = copy.left;
      added.right = copy.right;
      added.descentCount = copy.descentCount;
      if (side != 0) {
        added.left = newTreeHeapAdd(added.left, copy);
      } else {
        added.right = newTreeHeapAdd(added.right, copy);
      }
      return added;
    }
    if (side != 0) {
      copy.left = newTreeHeapAdd(copy.left, added);
    } else {
      copy.right = newTreeHeapAdd(copy.right, added);
    }
    return copy;
  }

}
