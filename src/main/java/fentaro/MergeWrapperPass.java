/*
 * Runs an inner filter with the bridge edges marked by ComponentMerger hidden, then shows them
 * again. The outer merger's merged flag gates both hiding and restoring, so when it is false the
 * inner pass sees every edge.
 */
package fentaro;

final class MergeWrapperPass extends AbstractDelegatingFilter {
  final ComponentMerger outer;
  final PropertyStore edgeSet;
  final Filter innerPass;

  MergeWrapperPass(ComponentMerger outer, PropertyStore edges, Filter inner) {
    this.outer = outer;
    edgeSet = edges;
    innerPass = inner;
  }

  @Override
  public final boolean accepts(LayoutGraph graph) {
    return true;
  }

  @Override
  public final void process(LayoutGraph graph) {
    EdgeList hidden = new EdgeList();
    if (outer.merged) {
      EdgeCursor visField = graph.edges.edgeCursor();
      while (visField.hasNext()) {
        Edge e = visField.current();
        // Marked edges are kept in a separate list before hiding, because only that list is walked
        // to show them again.
        if (edgeSet.get(e)) {
          hidden.add(e);
          graph.hideEdge(e);
        }
        visField.advance();
      }
    }
    innerPass.process(graph);
    if (outer.merged) {
      EdgeCursor restoreEdges = hidden.firstValue();
      while (restoreEdges.hasNext()) {
        graph.showEdge(restoreEdges.current());
        restoreEdges.advance();
      }
    }
  }
}
