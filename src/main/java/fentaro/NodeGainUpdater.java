/*
 * Update step that sets each node's vertex radius to the larger of its left and right spacing in
 * the metrics' graph; spacings 3 and 5 give 5.
 */
package fentaro;

final class NodeGainUpdater implements Updater {

  @Override
  public final void apply(SolverContext context, LayoutMetrics metrics) {
    LayoutGraph layout = metrics.graph;
    NodeCursor nodes = layout.nodes.nodeCursor();
    while (nodes.hasNext()) {
      Node2 node = nodes.current();
      metrics.getVertexData(node).radius =
          Math.max(layout.getLeftSpacing(node), layout.getRightSpacing(node));
      nodes.advance();
    }
  }
}
