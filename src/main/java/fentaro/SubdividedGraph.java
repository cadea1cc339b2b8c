/*
 * Builds a new graph with one node per original node and one edge per original edge, copying nodes
 * first so each edge's ends can be looked up through getNewNode. Two maps, one for each direction,
 * let callers move NodeMap values and edge lists between the copy and the original. Elements added
 * to the copy after construction have no map entry.
 */
package fentaro;

import java.util.HashMap;

/**
 * A working copy of a graph: every node and edge of the original gets a new counterpart, so an
 * algorithm may add, reverse and remove edges of the copy and map its results back to the
 * original elements.
 */
public class SubdividedGraph extends Graph {

  /** New node or edge to the original one. */
  public final HashMap newToOriginal = new HashMap();
  /** Original node or edge to the new one. */
  private final HashMap originalToNew = new HashMap();

  public SubdividedGraph(Graph original) {
    for (NodeCursor nc = original.nodes(); nc.hasCurrent(); nc.advance()) {
      Node2 v = nc.current();
      Node2 w = newNode();
      newToOriginal.put(w, v);
      originalToNew.put(v, w);
    }
    // Runs only after every node is copied, since getNewNode must find both ends of each edge.
    for (EdgeCursor ec = original.edges(); ec.hasCurrent(); ec.advance()) {
      Edge e = ec.current();
      Edge f = newEdge(getNewNode(e.source), getNewNode(e.target));
      newToOriginal.put(f, e);
      originalToNew.put(e, f);
    }
  }

  /** The copy of an original node. */
  public final Node2 getNewNode(Node2 original) {
    return (Node2) originalToNew.get(original);
  }

  /** The original node of a node of this copy. */
  public final Node2 getOriginalNode(Node2 v) {
    return (Node2) newToOriginal.get(v);
  }

  public final NodeMap createNodeMap() {
    return newNodeMap();
  }

  /** The original edges of edges of this copy, in the same order; edges added to the copy are left out. */
  public final EdgeList toOriginalEdges(EdgeList edges) {
    EdgeList result = new EdgeList();
    for (EdgeCursor ec = edges.cursor(); ec.hasCurrent(); ec.advance()) {
      Edge original = (Edge) newToOriginal.get(ec.current());
      if (original != null) {
        result.add(original);
      }
    }
    return result;
  }

  /** For each node of this copy, stores the value the original node has in from. */
  public final void fillFromOriginal(NodeCursor nodes, NodeMap from, NodeMap to) {
    // The given cursor is advanced to its end, so it cannot be reused after the call.
    for (; nodes.hasCurrent(); nodes.advance()) {
      Node2 v = nodes.current();
      to.setObject(v, from.getObject(getOriginalNode(v)));
    }
  }

  /** For each node of this copy, stores its value in from for its original node. */
  public final void fillFromNew(NodeCursor nodes, NodeMap from, NodeMap to) {
    // The keys of to are original nodes, so it must be a map over the original graph, while from
    // is read with nodes of this copy.
    for (; nodes.hasCurrent(); nodes.advance()) {
      Node2 v = nodes.current();
      to.setObject(getOriginalNode(v), from.getObject(v));
    }
  }
}
