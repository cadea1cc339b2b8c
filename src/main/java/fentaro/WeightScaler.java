/*
 * Update step that grows the owner's spring outer radius from a weighted mean displacement and
 * scales active vertices to match. It sums each unpinned node's displacement, divided by the
 * metrics mean, times the value savedMarks holds for it. The sum is averaged over the nodes
 * outside activeNodes, and the growth shrinks as progress nears 1. Growth applies only when it
 * reaches rate itself.
 */
package fentaro;

final class WeightScaler implements Updater {
  final CompactLayout owner;
  double rate;
  double accumulated;

  WeightScaler(CompactLayout layout) {
    owner = layout;
  }

  private double getRate() {
    return rate;
  }

  private void setRate(double v) {
    rate = v;
  }

  private double getAccumulated() {
    return accumulated;
  }

  private void setAccumulated(double v) {
    accumulated = v;
  }

  @Override
  public final void apply(SolverContext context, LayoutMetrics metrics) {
    Graph graph = metrics.graph;
    // No nodes outside the active set means nothing to average over, so the step is skipped.
    if (graph.nodes.count - owner.activeNodes.size() <= 0) {
      return;
    }
    double totalDisplacementContribution = 0.0;
    double meanInv = 1.0 / metrics.mean;
    NodeCursor nodes = graph.nodes.nodeCursor();
    while (nodes.hasNext()) {
      Node2 v = nodes.current();
      if (!owner.pinned.contains(v)) {
        double scaledDisplacement = metrics.getNodeLayout(v).getDisplacement() * meanInv;
        double record = owner.savedMarks.getDouble(v);
        totalDisplacementContribution += scaledDisplacement * record;
      }
      nodes.advance();
    }
    totalDisplacementContribution =
        totalDisplacementContribution / (graph.nodes.count - owner.activeNodes.size());
    double grown = rate;
    double changeDiff = rate * totalDisplacementContribution * (1.0 - context.progress);
    // Growth happens only if total × (1 − progress) ≥ 1. Example: rate 2, total 1.5, progress 0.2
    // give 2.4, so accumulated goes from 10 to 12.4.
    if (totalDisplacementContribution == 0.0 || changeDiff < grown) {
      return;
    }
    double prior = accumulated;
    accumulated = accumulated + changeDiff;
    owner.springForce.outerRadius = accumulated;
    // Ratio of new to old accumulated value; 12.4 / 10 gives 1.24, by which each active vertex's
    // mass and speed are multiplied.
    double thermal = accumulated / prior;
    NodeCursor active = owner.activeNodes.nodeCursor();
    while (active.hasNext()) {
      Node2 v = active.current();
      Vertex2 lv = metrics.getVertexData(v);
      lv.moveTo(lv.getMass() * thermal, lv.getSpeed() * thermal, 0.0);
      active.advance();
    }
  }
}
