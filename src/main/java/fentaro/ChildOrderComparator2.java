/*
 * Compares edges by the center x of their target nodes. Every pair compares equal when the first
 * edge's graph is not a LayoutGraph, so a stable sort then keeps the input order.
 */
package fentaro;

import java.util.Comparator;

/**
 * Default order of the children of a tree node: the outgoing edges by the current x coordinate
 * of the child's center, so a layout keeps the left-to-right order the children already have.
 */
final class ChildOrderComparator2 implements Comparator {

  @Override
  public final int compare(Object o1, Object o2) {
    Edge e1 = (Edge) o1, e2 = (Edge) o2;
    Graph g = e1.target.graph;
    if (!(g instanceof LayoutGraph)) {
      return 0;
    }
    LayoutGraph lg = (LayoutGraph) g;
    return Double.compare(lg.getCenterX(e1.target), lg.getCenterX(e2.target));
  }
}
