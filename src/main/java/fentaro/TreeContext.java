/*
 * The constructor picks the root once. countLevels walks outgoing edges recursively and returns 1
 * for a leaf, so a chain of three nodes gives 3 from its first node.
 */
package fentaro;

/**
 * The structure of a tree graph for the tree layouters: its root (the node without incoming
 * edges, else the first node) and the depth of its subtrees.
 */
final class TreeContext {

  final LayoutGraph graph;
  Node2 rootNode;

  TreeContext(LayoutGraph graph) {
    this.graph = graph;
    for (NodeCursor nc = graph.nodes(); nc.hasCurrent(); nc.advance()) {
      if (nc.current().inDegree() == 0) {
        rootNode = nc.current();
        break;
      }
    }
    // When every node has an incoming edge the first node is used, and an empty graph leaves
    // rootNode null.
    if (rootNode == null && !graph.isEmpty()) {
      rootNode = graph.firstNode();
    }
  }

  Node2 root() {
    return rootNode;
  }

  Node2 getRoot() {
    return rootNode;
  }

  /** Number of levels of the subtree under node, node's own level included. */
  int countLevels(Node2 node) {
    int depth = 0;
    for (Edge e = node.firstOutEdge(); e != null; e = e.nextOutEdge()) {
      depth = Math.max(depth, countLevels(e.target));
    }
    return depth + 1;
  }

  static boolean isLeaf(Node2 node) {
    return node.outDegree() == 0;
  }
}
