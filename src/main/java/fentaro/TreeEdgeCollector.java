/*
 * Depth-first traversal that keeps the tree edges of the current path. At the first edge reaching
 * a node still ENTERED, it trims the list to that cycle and stops collecting.
 */
package fentaro;

final class TreeEdgeCollector extends GraphTraversal {
  boolean done = false;
  final EdgeList list;
  TreeEdgeCollector(EdgeList l) {
    list = l;
  }

  @Override
  public final void visitEdge(Edge edge, Node2 other, boolean treeEdge) {
    if (done) return;
    // Take path e1..e5 where e3 leaves other: the backward scan stops at e3 with size 3, two head
    // edges are dropped and edge is appended, giving e3, e4, e5, edge. A self-loop leaves only
    // itself.
    if (nodeMark.getMark(other) == ENTERED) {
      done = true;
      int size = list.size();
      EdgeCursor iter = list.cursor();
      iter.moveToLast();
      while (true) {
        if (!iter.hasNext()) break;
        if (iter.current().source != other && iter.current().target != other) {
          iter.retreat();
          size--;
        } else {
          break;
        }
      }
      if (edge.isLoop()) {
        list.clear();
      } else {
        while (--size > 0) {
          list.pollFirst();
        }
      }
      list.addLast(edge);
      return;
    }

    if (treeEdge)
      list.addLast(edge);
  }

  @Override
  protected final void onBacktrack(Edge edge, Node2 onto) {
    // Drops the tree edge to the finished node, so the list mirrors the current path until done.
    if (!done) list.removeNode(list.tail);
  }
}
