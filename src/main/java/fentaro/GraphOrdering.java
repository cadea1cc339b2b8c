/*
 * Static helpers that split a graph into parts, test tree shapes and choose a root, center or
 * centroid. collectEdgesFrom reverses the tree edges that an undirected traversal finds;
 * findCentroid then runs its recursive score walk along the resulting out-edges and reverses the
 * same edges back, while edgesForRoot returns them still reversed. Scratch arrays are indexed by
 * node index and sized by graph.nodes.count.
 */
package fentaro;

import java.util.Arrays;

/**
 * Utility methods for ordering graph elements into meaningful subsets.
 */
public final class GraphOrdering {

  private GraphOrdering() {
  }

  private static EdgeList[] partitionByOrder( Graph graph ) {
    return edgesPerPart( graph, computeParts( graph ) );
  }

  /**
   * Stamps the nodes of part i with rank i + 1 and keeps, by prepending, each non-loop out-edge
   * whose other end carries the same stamp; ranks start at 1 because unstamped nodes hold 0, and
   * stamps from earlier parts are smaller. Example: part {a, b} with a -> b and a -> c, where c
   * lies elsewhere, yields [a -> b].
   */
  static public EdgeList[] edgesPerPart( Graph graph, NodeList[] parts ) {
    EdgeList[] ranks = new EdgeList[parts.length];
    int[] marker = new int[graph.nodes.count];
    int rank = 1;
    for (int i = 0; i < parts.length; i++) {
      NodeList partNodes = parts[i];
      EdgeList partEdges = new EdgeList();

      for (NodeCursor nc = partNodes.iterator(); nc.hasCurrent(); nc.advance()) {
        marker[nc.current().index()] = rank;
      }
      for (NodeCursor nc = partNodes.iterator(); nc.hasCurrent(); nc.advance()) {
        Node2 n = nc.current();
        for (EdgeCursor ec = n.outEdges(); ec.hasCurrent(); ec.advance()) {
          Edge e = ec.current();
          Node2 opposite = e.opposite( n );
          if (marker[opposite.index()] == rank) {
            if (!e.isLoop()) {
              partEdges.addFirst( e );
            }
          }
        }
      }
      ranks[i] = partEdges;
      rank++;
    }
    return ranks;
  }

  public static NodeList[] computeParts( Graph graph ) {
    // marker starts as each in-degree and counts the in-edges not yet peeled. A node with no
    // in-edges and one out-edge is a leaf; peeling it decrements its target, which becomes a leaf
    // once its count reaches 0 with at most one out-edge. Afterwards, a fully peeled node with
    // in-edges and an out-degree other than 1 starts a part with everything below it. A partly
    // peeled node starts a part with its fully peeled single-out successors and their descendants.
    int[] marker = new int[graph.nodes.count];
    LinkedNodeList parts = new LinkedNodeList();
    NodeList leaves = new NodeList();
    for (NodeCursor nc = graph.nodes.cursor(); nc.hasCurrent(); nc.advance()) {
      Node2 n = nc.current();
      marker[n.index()] = n.inDegree;
      if (n.inDegree == 0 && n.outDegree == 1) {
        leaves.addLast( n );
      }
    }
    while (!leaves.isEmpty()) {
      Node2 n = leaves.pollFirst();
      if (n.outDegree > 0) {
        Node2 pred = n.firstOut.target;
        marker[pred.index()]--;
        if (pred.outDegree <= 1 && marker[pred.index()] == 0) {
          leaves.addLast( pred );
        }
      }
    }
    // Example: with a -> c, b -> c and c -> d, every count drops to 0, and only d lacks a single
    // out-edge, giving [[d]].
    for (NodeCursor nc = graph.nodes.cursor(); nc.hasCurrent(); nc.advance()) {
      Node2 n = nc.current();
      int current = marker[n.index()];
      if (current == 0 && n.outDegree != 1 && n.inDegree > 0) {
        NodeList cur = new NodeList();
        cur.addLast( n );
        collectDescendants( n, cur );
        parts.addLast( cur );
      } else if (current > 0 && current < n.inDegree) {
        NodeList cur = new NodeList();
        cur.addLast( n );
        for (NodeCursor succs = n.successors(); succs.hasCurrent(); succs.advance()) {
          Node2 nsucc = succs.current();
          if (marker[nsucc.index()] == 0 && nsucc.outDegree == 1) {
            cur.addLast( nsucc );
            collectDescendants( nsucc, cur );
          }
        }
        parts.addLast( cur );
      }
    }
    return (NodeList[]) parts.toArray( new NodeList[parts.size()] );
  }

  /**
   * Peels the undirected graph from degree-one nodes: each leaf hands its gathered nodes and
   * itself to the other end of its remaining edge, which drops that edge and becomes a leaf when
   * one edge is left. Each node with a non-empty set then yields that set with itself in front, so
   * the path a - b - c gives [[b, a, c]].
   */
  private static NodeList[] computeSubgraphs( Graph graph ) {
    NodeList[] nodeSets = new NodeList[graph.nodes.count];
    EdgeList[] edgeSets = new EdgeList[graph.nodes.count];

    LinkedNodeList result = new LinkedNodeList();
    NodeList leaves = new NodeList();

    for (int i = 0; i < graph.nodes.count; i++) {
      nodeSets[i] = new NodeList();
    }

    for (NodeCursor nc = graph.nodes.cursor(); nc.hasCurrent(); nc.advance()) {
      final int index = nc.current().index();
      nodeSets[index] = new NodeList();
      edgeSets[index] = new EdgeList();
      EdgeCursor ec = nc.current().incidentEdges();
      while (ec.hasCurrent()) {
        edgeSets[index].add( ec.current() );
        ec.advance();
      }
      if (edgeSets[index].size() == 1) {
        leaves.addLast( nc.current() );
      }
    }
    while (!leaves.isEmpty()) {
      Node2 n = leaves.pollFirst();
      if (edgeSets[n.index()].size() != 0) {
        Edge e = edgeSets[n.index()].firstValue().current();
        final Node2 opposite = e.opposite( n );
        nodeSets[opposite.index()].addAll( nodeSets[n.index()] );
        nodeSets[opposite.index()].addLast( n );
        edgeSets[opposite.index()].remove( e );
        if (edgeSets[opposite.index()].size() == 1) {
          leaves.addLast( opposite );
        }
      }
    }
    for (NodeCursor nc = graph.nodes.cursor(); nc.hasCurrent(); nc.advance()) {
      final int index = nc.current().index();
      if (nodeSets[index].size() > 0) {
        nodeSets[index].addFirst( nc.current() );
        result.add( nodeSets[index] );
      }
    }
    return (NodeList[]) result.toArray( new NodeList[result.size()] );
  }

  private static boolean fitsLevel( Graph graph, int lv ) {
    // Only an arborescence whose in-degrees are all at most lv fits.
    if (isArborescence( graph )) {
      for (NodeCursor nc = graph.nodes.cursor(); nc.hasCurrent(); nc.advance()) {
        if (nc.current().inDegree > lv) {
          return false;
        }
      }
      return true;
    } else {
      return false;
    }
  }

  public static boolean isArborescence( Graph graph ) {
    // Accepts n nodes with n - 1 edges, where every node but a single sink has exactly one
    // out-edge and BiconnectedUtil reports the graph connected; an empty graph also passes.
    // Example: a -> c, b -> c passes, while a -> b, a -> c fails on a's two out-edges.
    if (graph.nodes.isEmpty()) {
      return true;
    }
    if (graph.nodes.count != graph.edges.count + 1) {
      return false;
    }
    boolean foundSink = false;
    for (NodeCursor nc = graph.nodes.cursor(); nc.hasCurrent(); nc.advance()) {
      Node2 n = nc.current();
      if (n.outDegree == 0) {
        if (!foundSink) {
          foundSink = true;
        } else {
          return false;
        }
      } else if (n.outDegree != 1) {
        return false;
      }
    }
    if (!BiconnectedUtil.isConnected( graph )) {
      return false;
    }
    return foundSink;
  }

  /**
   * Returns true for an empty graph, or for a graph with one edge fewer than
   * nodes whose traversal, ignoring edge directions, meets only tree edges
   * and needs a single root.
   *
   * @param g the graph to check
   * @return true if the graph passes the check
   */
  public static boolean isAcyclic( Graph g ) {
    if (g.nodes.isEmpty()) {
      return true;
    }
    if (g.nodes.count != g.edges.count + 1) {
      return false;
    }
    PerfectChecker pc = new PerfectChecker();
    try {
      pc.traverse( g );
      return true;
    } catch (CubeArgumentException e) {
      return false;
    }
  }

  private static boolean hasSourceNodes( Graph graph ) {
    // Returns false if any node has several out-edges, otherwise whether some node has none; an
    // empty graph gives true.
    if (graph.nodes.isEmpty()) {
      return true;
    }
    boolean foundSink = false;
    for (NodeCursor nc = graph.nodes.cursor(); nc.hasCurrent(); nc.advance()) {
      Node2 n = nc.current();
      if (n.outDegree == 0) {
        foundSink = true;
      } else if (n.outDegree != 1) {
        return false;
      }
    }
    return foundSink;
  }

  private static NodeList leafNodes( Graph graph ) {
    NodeList list = new NodeList();
    for (NodeCursor nc = graph.nodes.cursor(); nc.hasCurrent(); nc.advance()) {
      Node2 n = nc.current();
      if (n.degree() == 1) {
        list.add( n );
      }
    }
    return list;
  }

  private static Node2 findRoot( Graph graph ) {
    // A single node is its own root; otherwise the root is the first node of the last list that
    // NodeRanker.rank builds from the degree-one nodes.
    if (graph.nodes.count == 1) {
      return graph.anyNode();
    }
    NodeList leaves = leafNodes( graph );
    NodeList[] ranks = NodeRanker.rank( graph, leaves );
    return (Node2) ranks[ranks.length - 1].head.value;
  }

  public static Node2 findSingleRoot( Graph graph ) {
    // Takes the unique sink first, then the unique source, and otherwise falls back to
    // findCentroid. Example: a -> b, a -> c has two sinks but one source, so a is returned.
    NodeCursor nc = graph.nodes.cursor();
    Node2 root = null;
    int count = 0;

    for (nc.moveToFirst(); nc.hasCurrent(); nc.advance()) {
      if (nc.current().outDegree == 0) {
        root = nc.current();
        count++;
      }
    }
    if (count == 1) {
      return root;
    }
    int sourceCount = 0;
    for (nc.moveToFirst(); nc.hasCurrent(); nc.advance()) {
      if (nc.current().inDegree == 0) {
        root = nc.current();
        sourceCount++;
      }
    }
    if (sourceCount == 1) {
      return root;
    }
    return findCentroid( graph );
  }

  /**
   * The returned edges, those that pointed toward the root, are reversed in graph.
   */
  public static EdgeList edgesForRoot( Graph graph ) {
    return collectEdgesFrom( graph, findSingleRoot( graph ) );
  }

  /**
   * The node of least eccentricity: the one whose farthest node is nearest.
   */
  public static Node2 findCenter( Graph graph ) {
    // Counts the layers Partitioner.partition returns from each node and keeps the first minimum,
    // so ties favour the earlier node and an empty graph gives null.
    Node2 center = null;
    int best = Integer.MAX_VALUE;
    for (NodeCursor nc = graph.nodes.cursor(); nc.hasCurrent(); nc.advance()) {
      int layers = Partitioner.partition( graph, nc.current() ).length;
      if (layers < best) {
        best = layers;
        center = nc.current();
      }
    }
    return center;
  }

  /**
   * Changes graph for the search and back: the edges collected from an arbitrary node are reversed twice.
   */
  public static Node2 findCentroid( Graph graph ) {
    NodeMap cc = Containers.fromInts( new int[graph.nodes.count] );
    Node2 currentNode = graph.anyNode();
    Node2[] centroid = new Node2[1];
    // The score walk below follows out-edges as this reversal leaves them; ci holds the same edges
    // so that the loop can reverse them back.
    EdgeList ci = collectEdgesFrom( graph, currentNode );
    int[] visited = new int[graph.nodes.count];
    Arrays.fill( visited, -1 );
    computeCentroidScore( currentNode, cc, centroid, visited, -1 );
    for (EdgeCursor ec = ci.firstValue(); ec.hasCurrent(); ec.advance()) {
      graph.reverseEdge( ec.current() );
    }
    return centroid[0];
  }

  private static void computeSizes( Graph g, NodeMap cc ) {
    sizeOf( findSingleRoot( g ), cc );
  }

  /**
   * Like findCentroid but with the caller's map, and the collected edges are removed afterwards
   * instead of being reversed back.
   */
  private static Node2 findCentroidWith( Graph graph, NodeMap cc ) {
    Node2 currentNode = graph.anyNode();
    Node2[] centroid = new Node2[1];
    int[] visited = new int[graph.nodes.count];
    Arrays.fill( visited, -1 );
    EdgeList ci = collectEdgesFrom( graph, currentNode );
    computeCentroidScore( currentNode, cc, centroid, visited, -1 );
    for (EdgeCursor ec = ci.firstValue(); ec.hasCurrent(); ec.advance()) {
      graph.removeEdge( ec.current() );
    }
    return centroid[0];
  }

  private static int sizeOf( Node2 w, NodeMap s ) {
    // Computes the subtree size along out-edges and stores it per node: a leaf gets 1, and a node
    // with two leaf targets gets 3.
    int size = 1;
    for (Edge out = w.firstOut; out != null; out = out.nextOut) {
      size += sizeOf( out.target, s );
    }
    s.put( w, size );
    return size;
  }

  private static int heightOf( Node2 n, NodeMap s ) {
    // Computes the height along out-edges and stores it per node: in a chain a -> b -> c, a gets
    // 3, b 2 and c 1.
    int height = 0;
    for (Edge out = n.firstOut; out != null; out = out.nextOut) {
      height = Math.max( height, heightOf( out.target, s ) );
    }
    s.put( n, height + 1 );
    return height + 1;
  }

  private static int computeCentroidScore( Node2 currentNode,
                                           NodeMap s,
                                           Node2[] bestNode,
                                           int[] visited,
                                           int bestValue ) {
    // Walks in post-order along out-edges. visited[x] becomes x's subtree size, and p counts the
    // pairs of other nodes whose tree path crosses currentNode, either split between its subtree
    // and the rest or drawn from two different child subtrees. The running maximum travels down in
    // bestValue and back up in the return value, and bestNode moves only on a strictly larger p.
    int below = 0;

    for (Edge out = currentNode.firstOut; out != null; out = out.nextOut) {
      Node2 w = out.target;
      int v = computeCentroidScore( w, s, bestNode, visited, bestValue );
      if (v > bestValue) {
        bestValue = v;
      }
      below += visited[w.index()];
    }

    // Example: a root with three leaf targets in a 4-node graph gets 3 * 0 plus three 1 * 1 pairs,
    // so p = 3, which beats each leaf's 0.
    int p = below * (currentNode.graph.nodes.count - 1 - below);
    for (Edge out1 = currentNode.firstOut; out1 != null; out1 = out1.nextOut) {
      Node2 w1 = out1.target;
      for (Edge out2 = out1.nextOut; out2 != null; out2 = out2.nextOut) {
        Node2 w2 = out2.target;
        p += visited[w1.index()] * visited[w2.index()];
      }
    }

    s.put( currentNode, p );
    visited[currentNode.index()] = below + 1;

    if (p > bestValue) {
      bestValue = p;
      bestNode[0] = currentNode;
    }

    return bestValue;
  }

  public static EdgeList collectEdgesFrom( Graph g, Node2 sink ) {
    // Reverses every collected edge only after the traversal ends; the returned list holds those
    // edges, now reversed, in reverse visiting order.
    EdgeList ci = new EdgeList();
    GraphTraversal ec = new EdgeCollector( ci );
    ec.directed = false;
    ec.traverseFrom( g, sink );

    for (EdgeCursor ec2 = ci.firstValue(); ec2.hasCurrent(); ec2.advance()) {
      g.reverseEdge( ec2.current() );
    }
    return ci;
  }

  private static void collectDescendants( Node2 parent, NodeList target ) {
    // Appends depth-first, each successor just before its own successors, with no check for nodes
    // already added.
    for ( NodeCursor o = parent.successors(); o.hasCurrent(); o.advance() ) {
      Node2 n = o.current();
      target.addLast( n );
      collectDescendants( n, target );
    }
  }

  private static Node2 findMeetingNode( Graph graph, Node2 r, boolean up, NodeList subset ) {
    // Marks the first node's path to r with 1, 2, ..., so higher marks lie nearer r, and starts
    // result one step past the first node. A later node moves result to its own next step when its
    // mark is at least result's. Otherwise it walks over unmarked nodes, marking them 1, and moves
    // result to the marked node it meets if that mark is higher. Returns null for an empty subset
    // and r once r is reached.
    if (subset.size() == 0) {
      return null;
    }
    int[] mark = new int[graph.nodes.count];
    NodeCursor nc = subset.iterator();
    Node2 marker = nc.current();
    if (marker == r) {
      return r;
    }
    int level = 1;
    while (marker != r) {
      mark[marker.index()] = level++;
      marker = nextAlong(marker, up);
    }
    mark[marker.index()] = level;
    // Example, with up false, x -> p -> r and y -> p: x gets 1, p 2 and r 3; result starts at p,
    // and y's walk stops at p, whose 2 is not above 2, so p is returned.
    Node2 result = nextAlong(nc.current(), up);
    nc.advance();
    while (result != r && nc.hasCurrent()) {
      marker = nc.current();
      if (marker == r) {
        return r;
      }
      if (mark[marker.index()] >= mark[result.index()]) {
        result = nextAlong(marker, up);
      } else {
        while (mark[marker.index()] == 0) {
          mark[marker.index()] = 1;
          marker = nextAlong(marker, up);
        }
        if (mark[marker.index()] != 1) {
          if (mark[marker.index()] > mark[result.index()]) {
            result = marker;
          }
        }
      }
      nc.advance();
    }
    return result;
  }

  private static Node2 nextAlong( Node2 node, boolean up ) {
    // An up step takes the source of the last in-edge and a down step the target of the first
    // out-edge, so the node must have such an edge.
    if (up) {
      return node.lastIn.source;
    }
    return node.firstOut.target;
  }

  public static void computeHeights( Graph g, NodeMap cc ) {
    // Fills cc with heightOf values from the root that findSingleRoot picks.
    heightOf( findSingleRoot( g ), cc );
  }

}
