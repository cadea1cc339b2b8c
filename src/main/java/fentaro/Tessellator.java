/*
 * run first orders the edges with tree edges before the rest, then offers each in turn to the
 * planar copy. A union-find array (part) tracks which nodes are already joined, and a Flags2 over
 * the copy tracks faces. Each accepted edge is created in the copy and splits a face, so the faces
 * stay current for later tests. The two result lists are cleared at the start of every run.
 */
package fentaro;

/**
 * Splits the edges of a graph into a planar part (unsafeEdges, which stay) and the rest
 * (safeEdges, which can be taken out and routed later). The planar part is grown edge by edge on
 * an embedded copy of the graph: an edge between two parts not joined yet always goes in, an edge
 * inside one part only when its two ends lie on a common face, and then it splits that face.
 * Edges between a node and its parent in the borders tree come first, so they stay whenever they
 * can. Self-loops are never kept.
 */
final class Tessellator {
  final Graph graph;
  final SpanningTree borders;
  final EdgeList safeEdges = new EdgeList();
  final EdgeList unsafeEdges = new EdgeList();
  /** The edges in the order they are offered to the planar part. */
  final EdgeList flipPipeline = new EdgeList();

  Tessellator(Graph graph, SpanningTree borders) {
    this.graph = graph;
    this.borders = borders;
  }

  final void run() {
    safeEdges.clear();
    unsafeEdges.clear();
    flipPipeline.clear();
    for (EdgeCursor ec = graph.edges.cursor(); ec.hasCurrent(); ec.advance()) {
      if (isTreeEdge(ec.current())) {
        flipPipeline.add(ec.current());
      }
    }
    for (EdgeCursor ec = graph.edges.cursor(); ec.hasCurrent(); ec.advance()) {
      if (!isTreeEdge(ec.current())) {
        flipPipeline.add(ec.current());
      }
    }

    // the embedded copy: one node per node of the graph
    Graph copy = new Graph();
    Node2[] image = new Node2[graph.nodes.count];
    // part[i] leads toward the representative of node i's part, and each node starts alone.
    int[] part = new int[graph.nodes.count];
    for (NodeIterator it = graph.nodes.cursor(); it.hasCurrent(); it.advance()) {
      Node2 v = it.node();
      image[v.index()] = copy.createNode();
      part[v.index()] = v.index();
    }
    Flags2 embedding = new Flags2(copy);
    for (EdgeCursor ec = flipPipeline.firstValue(); ec.hasCurrent(); ec.advance()) {
      Edge e = ec.current();
      if (e.isLoop()) {
        safeEdges.add(e);
        continue;
      }
      Node2 u = image[e.source.index()];
      Node2 v = image[e.target.index()];
      // Example: with part = {0, 0, 2}, an edge from node 1 to node 2 finds roots 0 and 2, sets
      // part[0] = 2 and is kept.
      int pu = find(part, e.source.index());
      int pv = find(part, e.target.index());
      if (pu != pv) {
        // joining two parts merges one face of each
        part[pu] = pv;
        // A node with no edges in the copy yet has no face, so fu or fv is null then, and entering
        // returns null for a null face.
        Face fu = anyFace(embedding, u);
        Face fv = anyFace(embedding, v);
        embedding.splitFace(fu, copy.createEdge(u, v), entering(fu, u), entering(fv, v));
        unsafeEdges.add(e);
      } else {
        // Only the faces reached through u's outgoing edges in the copy are tried, and one of
        // those faces must have an edge running into v.
        Face f = commonFace(embedding, u, v);
        if (f != null) {
          embedding.splitFace(f, copy.createEdge(u, v), entering(f, u), entering(f, v));
          unsafeEdges.add(e);
        } else {
          safeEdges.add(e);
        }
      }
    }
    // Only the two edge lists outlive run; the copy and its embedding are local.
    embedding.dispose();
  }

  // Whether one end of e is the parent of the other in the borders tree.
  private boolean isTreeEdge(Edge e) {
    if (borders == null) {
      return false;
    }
    BasicTreeNode s = borders.nodeFor(e.source);
    BasicTreeNode t = borders.nodeFor(e.target);
    // A null tree, or an end with no tree node, never makes a tree edge.
    return s != null && t != null && (s.getParent() == t || t.getParent() == s);
  }

  private static int find(int[] part, int i) {
    while (part[i] != i) {
      // Path halving: each visited entry is pointed at its grandparent, which shortens later
      // searches.
      part[i] = part[part[i]];
      i = part[i];
    }
    return i;
  }

  private static Face anyFace(Flags2 embedding, Node2 v) {
    return v.firstOut == null ? null : embedding.faceOf(v.firstOut);
  }

  // A face both u and v lie on, or null.
  private static Face commonFace(Flags2 embedding, Node2 u, Node2 v) {
    for (Edge d = u.firstOut; d != null; d = d.nextOut) {
      Face f = embedding.faceOf(d);
      if (f != null && entering(f, v) != null) {
        return f;
      }
    }
    return null;
  }

  // The edge of f running into v, or null.
  private static Edge entering(Face f, Node2 v) {
    if (f == null) {
      return null;
    }
    for (ListNode2 n = f.edges.head; n != null; n = n.next) {
      if (((Edge) n.value).target == v) {
        return (Edge) n.value;
      }
    }
    return null;
  }
}
