/*
 * Prepends each traversal tree edge whose source is last, leaving collected in reverse visiting
 * order.
 */
package fentaro;

final class EdgeCollector extends GraphTraversal {

  final EdgeList collected;

  EdgeCollector( EdgeList _ci ) {
    collected = _ci;
  }

  @Override
  public final void visitEdge( Edge e, Node2 last, boolean isTree ) {
    if (isTree) {
      if (e.source == last) {
        collected.addFirst( e );
      }
    }
  }
}
