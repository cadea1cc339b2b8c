package fentaro;

import java.util.Arrays;

/**
 * Computes spanning trees in a graph.
 *
 */
public final class PathFinder {

  /**
   * Builds a spanning tree with Prim's algorithm,
   * treating edges as undirected.
   * @param g the graph
   * @param lengths the cost per edge
   * @return the edges of the tree
   */
  public static EdgeList shortestPaths(Graph g, PropertyReader lengths) {
    EdgeList path = new EdgeList();
    DoubleKeyQueue q = new DoubleIndexedQueue(g);
    double[] dist = new double[g.nodes.count];
    // dist holds the cheapest known edge linking each node to the tree. NEGATIVE_INFINITY marks
    // nodes already in the tree, so no edge cost can replace their parent.
    Arrays.fill(dist, Double.POSITIVE_INFINITY);
    Edge[] parent = new Edge[g.nodes.count];
    Node2 z, v;
    Edge f;
    int i;
    double dd;

    { NodeIterator it = g.nodes.cursor();
      while (it.hasCurrent()) {
        // Every node starts in the queue at infinity. A node popped with infinite dist starts a
        // new tree without an edge, so unconnected parts yield a forest.
        q.insert(it.current(), Double.POSITIVE_INFINITY);
        it.advance();
      }
    }

    while (!q.isEmpty()) {
      z = q.removeMin();
      i = z.index();
      if (dist[i] != Double.POSITIVE_INFINITY) path.add(parent[i]);
      dist[i] = Double.NEGATIVE_INFINITY;
      for (f = z.firstOut; f != null; f = f.nextOut) {
        v = f.target;
        i = v.index();
        // The comparison uses the single edge cost, not a summed distance, as Prim's algorithm
        // requires.
        if ((dd = lengths.getDouble(f)) < dist[i]) {
          q.decreaseKey(v, dd);
          dist[i] = dd;
          parent[i] = f;
        }
      }
      for (f = z.firstIn; f != null; f = f.nextIn) {
        v = f.source;
        i = v.index();
        if ((dd = lengths.getDouble(f)) < dist[i]) {
          q.decreaseKey(v, dd);
          dist[i] = dd;
          parent[i] = f;
        }
      }
    }
    return path;
  }

  // Kruskal's algorithm: scans edges by increasing cost
  private static EdgeList kruskal(Graph g, PropertyReader cost) {
    EdgeList t = new EdgeList();

    DisjointSets sets = new DisjointSets(g);
    NodeSet nodes = g.nodes;
    EdgeSet edges = g.edges;

    Node2 v, w;
    Edge f;

    EdgeList sorted = new EdgeList(g.edges.cursor());
    sorted.sort(Comparisons.byProperty(cost));

    for (EdgeCursor it = sorted.cursor(); it.hasCurrent(); it.advance()) {
      f = it.current();
      v = f.source;
      w = f.target;
      // An edge whose ends already share a set would close a cycle. Skipping it keeps t a forest,
      // and scanning by rising cost makes each accepted edge the cheapest link between its two
      // sets.
      if (!sets.sameSet(v, w)) {
        t.add(f);
        sets.union(v, w);
      }
    }

    return t;
  }

  // part of kruskal

  private static void addKruskalEdges(final EdgeList edges,
                                      final PropertyReader cost,
                                      final DisjointSets sets,
                                      final EdgeList t) {
    Node2 v, w;
    Edge f;

    // sets and t belong to the caller, so several calls with different edge batches extend one
    // forest.
    edges.sort(Comparisons.byProperty(cost));

    for (EdgeCursor it = edges.cursor(); it.hasCurrent(); it.advance()) {
      f = it.current();
      v = f.source;
      w = f.target;
      if (!sets.sameSet(v, w)) {
        t.add(f);
        sets.union(v, w);
      }
    }
  }

  /**
   * Builds a spanning tree with Prim's algorithm,
   * treating edges as undirected.
   * @param lengths the cost per edge
   * @return the edges of the tree
   */
  private static EdgeList shortestPathTree(Graph g, PropertyReader lengths) {
    EdgeList path = new EdgeList();
    DoubleKeyQueue q = new DoubleIndexedQueue(g);
    double[] dist = new double[g.nodes.count];
    Arrays.fill(dist, Double.POSITIVE_INFINITY);
    Edge[] parent = new Edge[g.nodes.count];
    Node2 z, v;
    Edge f;
    int i;
    double dd;

    { NodeIterator it = g.nodes.cursor();
      while (it.hasCurrent()) {
        q.insert(it.current(), Double.POSITIVE_INFINITY);
        it.advance();
      }
    }

    while (!q.isEmpty()) {
      z = q.removeMin();
      i = z.index();
      if (dist[i] != Double.POSITIVE_INFINITY) path.add(parent[i]);
      dist[i] = Double.NEGATIVE_INFINITY;
      for (f = z.firstOut; f != null; f = f.nextOut) {
        v = f.target;
        i = v.index();
        if ((dd = lengths.getDouble(f)) < dist[i]) {
          q.decreaseKey(v, dd);
          dist[i] = dd;
          parent[i] = f;
        }
      }
      for (f = z.firstIn; f != null; f = f.nextIn) {
        v = f.source;
        i = v.index();
        if ((dd = lengths.getDouble(f)) < dist[i]) {
          q.decreaseKey(v, dd);
          dist[i] = dd;
          parent[i] = f;
        }
      }
    }
    return path;
  }

  /**
   * Builds a spanning forest from the edges in their current order,
   * treating edges as undirected.
   * @return the edges of the forest
   */
  public static EdgeList kruskal(Graph g) {
    EdgeList t = new EdgeList();

    DisjointSets sets = new DisjointSets(g);
    Node2 v, w;
    Edge f;

    // Edges are taken in g's current order, so the forest has minimum cost only if that order is
    // by increasing cost.
    for (EdgeCursor it = g.edges.cursor(); it.hasCurrent(); it.advance()) {
      f = it.current();
      v = f.source;
      w = f.target;
      if (!sets.sameSet(v, w)) {
        t.add(f);
        sets.union(v, w);
      }
    }

    return t;
  }

  /**
   * Computes the total cost of the given edges.
   * @param edges the edges
   * @param cost the property reader for edge costs
   */
  private static double totalCost(final EdgeList edges,
                                  final PropertyReader cost) {
    // An empty list gives 0.
    double val = 0;
    for (EdgeCursor it = edges.cursor(); it.hasCurrent(); it.advance()) {
      val += cost.getDouble(it.current());
    }
    return val;
  }
}
