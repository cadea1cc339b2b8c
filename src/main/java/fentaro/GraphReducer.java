package fentaro;

/**
 * Transitive closure, transitive reduction and related operations
 * on acyclic graphs.
 *
 */
public final class GraphReducer {

  /**
   * Removes every edge whose source has a greater first traversal value
   * but a smaller second traversal value than its target.
   * @param ext the list to receive the removed edges; may be null
   */
  private static void pruneCrossingArcs(final Graph g, EdgeList ext) {
    // With null, removed edges go to a local list and are dropped.
    if (ext == null) ext = new EdgeList();
    final int[] xo = new int[g.nodes.count];
    final int[] yo = new int[g.nodes.count];
    GraphTraversal t = new CoordinateRecorder(xo, yo);
    t.directed = true;

    t.traverse(g); // values recorded in xo[] and yo[]

    EdgeCursor it = g.edges.cursor();
    Edge e;
    int u, v;
    while (it.hasCurrent()) {
      e = it.current();
      u = e.source.index();
      v = e.target.index();
      // An edge is removed only when its ends compare oppositely in the two recorded values.
      if (xo[u] > xo[v])
        if (yo[u] < yo[v]) {
          ext.add(e);
          g.detachEdge(e);
        }
      it.advance();
    }
  }

  // replaces all edges by the edges of a chain decomposition
  private static boolean collapseChains(final Graph g) {
    final int[] order = topologicalOrder(g);
    // An empty graph returns false and keeps its edges; a cyclic graph throws in topologicalOrder.
    if (order.length == 0) return false;
    NodeList sorted = CycleChecker.sortedNodes(g, order);

    // split sorted list into chains
    LinkedNodeList chains = new LinkedNodeList();
    splitIntoChains(sorted, chains);
    NodeList[] chainList = new NodeList[chains.size()];
    chains.toArray(chainList);

    // remove all edges
    EdgeCursor it = g.edges.cursor();
    // Every edge is removed first, so the result holds only chain links. For example, chain a,b,c
    // gives a->b and b->c.
    while (it.hasCurrent()) {
      g.removeEdge(it.current());
      it.advance();
    }

    // connect chains
    NodeIterator jt;
    Node2 u, v;
    for (int i = 0; i < chainList.length; i++) {
      jt = chainList[i].cursor();
      // Each chain holds at least its head node, so current() is valid here.
      u = jt.current();
      jt.advance();
      while (jt.hasCurrent()) {
        v = u;
        u = jt.current();
        g.addEdge(v, u);
        jt.advance();
      }
    }
    return true;
  }

  /**
   * Adds an edge from each node to every node reachable from it.
   */
  public static void transitiveClosure(final Graph g) {
    final int[] order = topologicalOrder(g);

    // split sorted list into chains
    NodeList sorted = CycleChecker.sortedNodes(g, order);
    LinkedNodeList chains = new LinkedNodeList();
    splitIntoChains(sorted, chains);
    NodeList[] chainList = new NodeList[chains.size()];

    chains.toArray(chainList);
    // The list is built again because splitIntoChains emptied the first one.
    sorted = CycleChecker.sortedNodes(g, order);

    final int[][] reach = buildReachability(chainList, sorted, order);

    // connect vertices according to reachability
    NodeIterator kt, jt;
    Node2 u, v;
    jt = g.nodes.cursor();
    while (jt.hasCurrent()) {
      u = jt.current();
      int nu = order[u.index()];
      for (int i = 0; i < chainList.length; i++) {
        kt = chainList[i].cursor();
        while (kt.hasCurrent()) {
          v = kt.current();
          // reach[i][nu] is the smallest order number in chain i reachable from u. Chain nodes
          // rise in order, so every later one is reachable too. For example, with 4 and a chain
          // 2,4,7, nodes 4 and 7 qualify.
          if (reach[i][nu] <= order[v.index()] // v is reachable from u
              && u != v && !g.hasEdge(u, v)) g.addEdge(u, v);
          kt.advance();
        }
      }
      jt.advance();
    }
  }

  /**
   * Same as {@link #transitiveClosure}.
   */
  private static void completeTransitiveClosure(final Graph g) {
    final int[] order = topologicalOrder(g);

    // split sorted list into chains
    NodeList sorted = CycleChecker.sortedNodes(g, order);
    LinkedNodeList chains = new LinkedNodeList();
    splitIntoChains(sorted, chains);
    NodeList[] chainList = new NodeList[chains.size()];

    chains.toArray(chainList);
    sorted = CycleChecker.sortedNodes(g, order);

    final int[][] reach = buildReachability(chainList, sorted, order);

    // connect vertices according to reachability
    NodeIterator kt, jt;
    Node2 u, v;
    jt = g.nodes.cursor();
    while (jt.hasCurrent()) {
      u = jt.current();
      int nu = order[u.index()];
      for (int i = 0; i < chainList.length; i++) {
        kt = chainList[i].cursor();
        while (kt.hasCurrent()) {
          v = kt.current();
          if (reach[i][nu] <= order[v.index()] // v is reachable from u
              && u != v && !g.hasEdge(u, v)) g.addEdge(u, v);
          kt.advance();
        }
      }
      jt.advance();
    }
  }

  /**
   * Removes transitive edges from an acyclic graph.
   */
  private static void transitiveReduction(final Graph g) {
    final int[] order = topologicalOrder(g);
    Node2[] sorted = CycleChecker.sortedNodes(g, order).toArray();

    Node2 u, v;
    int nv, n = order.length;

    // The n by n matrix makes memory quadratic in the node count.
    boolean[][] reach = new boolean[n][n];
    boolean[] markv = new boolean[n];

    // for each vertex starting from the last
    for (int i = n-1; i >= 0; i--) {
      for (int k = 0; k < n; k++)
        reach[i][k] = false;
      reach[i][i] = true;
      markv[i] = true;
      u = sorted[i];
      for (Edge e = u.firstOut; e != null; e = e.nextOut) {
        v = e.target;
        nv = order[v.index()];
        // markv flags columns already set in row i, so a successor already reached is not ORed
        // again.
        if (!markv[nv])
          for (int k = nv; k < n; k++) { // OR
            if (reach[nv][k] && !markv[k]) {
              markv[k] = true;
              reach[i][k] = true;
            }
          }
        // Edge u->v is redundant when some node strictly between them in order is reachable from u
        // and reaches v.
        for (int k = i+1; k < nv; k++) { // check if edge needed
          if (reach[i][k] && reach[k][nv])
            if (v.inDegree < u.outDegree) { // reduce in v
              for (Edge ee = v.firstIn; ee != null; ee = ee.nextIn)
                if (ee.source == u)
                  g.removeEdge(ee);
            }
            else { // reduce in u
              for (Edge ee = u.firstOut; ee != null; ee = ee.nextOut)
                if (ee.target == v)
                  g.removeEdge(ee);
            }
        }
      }
      // Clearing the columns set in this row leaves markv all false for the next row.
      for (int k = i; k < n; k++) // OR
        if (reach[i][k]) markv[k] = false;
    }
  }

  /**
   * Same as {@link #transitiveReduction}.
   */
  private static void transitiveReductionInPlace(final Graph g) {
    final int[] order = topologicalOrder(g);
    Node2[] sorted = CycleChecker.sortedNodes(g, order).toArray();

    Node2 u, v;
    int nv, n = order.length;

    boolean[][] reach = new boolean[n][n];
    boolean[] markv = new boolean[n];

    // for each vertex starting from the last
    for (int i = n-1; i >= 0; i--) {
      for (int k = 0; k < n; k++)
        reach[i][k] = false;
      reach[i][i] = true;
      markv[i] = true;
      u = sorted[i];
      for (Edge e = u.firstOut; e != null; e = e.nextOut) {
        v = e.target;
        nv = order[v.index()];
        if (!markv[nv])
          for (int k = nv; k < n; k++) { // OR
            if (reach[nv][k] && !markv[k]) {
              markv[k] = true;
              reach[i][k] = true;
            }
          }
        for (int k = i+1; k < nv; k++) { // check if edge needed
          if (reach[i][k] && reach[k][nv])
            if (v.inDegree < u.outDegree) { // reduce in v
              for (Edge ee = v.firstIn; ee != null; ee = ee.nextIn)
                if (ee.source == u)
                  g.removeEdge(ee);
            }
            else { // reduce in u
              for (Edge ee = u.firstOut; ee != null; ee = ee.nextOut)
                if (ee.target == v)
                  g.removeEdge(ee);
            }
        }
      }
      for (int k = i; k < n; k++) // OR
        if (reach[i][k]) markv[k] = false;
    }
  }

  // splits the sorted nodes into chains
  // removes all nodes from the list
  private static void splitIntoChains(NodeList sorted, LinkedNodeList chains) {
    Node2 u, v;
    NodeIterator it;
    NodeList chainNodes;
    // Each chain starts at the first remaining node and greedily appends later nodes that the
    // current tail has an edge to, so consecutive chain nodes are adjacent in g. The input list
    // ends up empty.
    while (!sorted.isEmpty()) {
      chainNodes = new NodeList();
      u = (Node2)sorted.head.value;
      sorted.remove(u);
      chainNodes.add(u);
      it = sorted.cursor();
      while (it.hasCurrent()) {
        v = it.current();
        if (u.edgeTo(v) != null) {
          sorted.remove(v);
          chainNodes.add(v);
          u = v;
        }
        it.advance();
      }
      chains.add(chainNodes);
    }
  }

  // computes a reachability matrix
  // backward scan
  private static int[][] buildReachability(NodeList[] chainList,
                                           NodeList sorted, int[] order) {
    // Indexed by order number, not by node index.
    int[] chainIndex = new int[order.length]; // chain id per order number
    // set up chain indices
    NodeIterator it, jt;
    int i, nu;
    for (i = 0; i < chainList.length; i++) {
      jt = chainList[i].cursor();
      while (jt.hasCurrent()) {
        chainIndex[order[jt.current().index()]] = i;
        jt.advance();
      }
    }

    // Integer.MAX_VALUE means no node of that chain is reachable.
    final int[][] reach = new int[chainList.length][chainIndex.length];
    // init reachability array

    for (i = 0; i < chainList.length; i++)
      for (nu = 0; nu < chainIndex.length; nu++)
        reach[i][nu] = Integer.MAX_VALUE;

    // backward scan: update reachability
    int u, v;
    // Scanning backward in topological order fills every successor's row before its predecessors
    // read it.
    for (it = sorted.cursor(), it.moveToLast(); it.hasCurrent(); it.retreat()) {
      u = order[it.current().index()]; // order number of vertex u
      for (EdgeCursor jt2 = it.current().outEdges(); jt2.hasCurrent(); jt2.advance()) {
        v = order[jt2.current().target.index()]; // order number of vertex v
        if (v <= reach[chainIndex[v]][v])
          for (i = 0; i < chainList.length; i++)
            // OR
            reach[i][u] = Math.min(reach[i][u], reach[i][v]);
      }
      // A node always reaches itself, so its own chain entry is its own order number.
      reach[chainIndex[u]][u] = u; // always reach yourself
    }
    return reach;
  }

  // order nodes according to topological order
  private static int[] topologicalOrder(final Graph g) {
    final int[] order = new int[g.nodes.count];
    // Throws CubeArgumentException on a cycle; otherwise order holds each node's topological
    // number.
    if (!CycleChecker.isAcyclic(g, order))
      throw new CubeArgumentException("Graph must be acyclic for this operation");
    // Reorders the caller's node list into topological order as a side effect.
    g.sortNodes(Comparisons.byMapValue(Containers.fromInts(order)));
    return order;
  }
}
