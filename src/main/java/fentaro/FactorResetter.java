/*
 * Update step that sets originX to 1.0 in the vertex data of every node in the owner's active node
 * list; the solver context is not read.
 */
package fentaro;

final class FactorResetter implements Updater {
  final CompactLayout owner;

  FactorResetter(CompactLayout layout) {
    owner = layout;
  }

  @Override
  public final void apply(SolverContext context, LayoutMetrics metrics) {
    NodeCursor nodes = owner.activeNodes.nodeCursor();
    while (nodes.hasNext()) {
      Node2 node = nodes.current();
      Vertex2 vd = metrics.getVertexData(node);
      vd.originX = 1.0;
      nodes.advance();
    }
  }
}
