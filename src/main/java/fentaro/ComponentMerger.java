/*
 * Ties together nodes that share a group tag with temporary bridge edges while the wrapped engine
 * runs. process links each tagged node to the first node seen with the same tag. It then hands the
 * engine a MergeWrapperPass in place of its current inner filter and runs it. Afterwards it
 * deletes the bridges, releases the mark store and puts the original inner filter back, so the
 * graph and engine leave as they came.
 */
package fentaro;

import java.util.HashMap;

final class ComponentMerger extends AbstractDelegatingFilter {
  /**
   * MergeWrapperPass reads this flag to decide whether bridge edges are hidden from the inner
   * filter.
   */
  boolean merged = false;
  Filter engine;

  private boolean isMerged() {
    return merged;
  }

  private void markMerged() {
    merged = true;
  }

  public ComponentMerger(Filter wrapped) {
    engine = wrapped;
  }

  @Override
  public final boolean accepts(LayoutGraph graph) {
    return true;
  }

  @Override
  public final void process(LayoutGraph graph) {
    EdgeList bridges;
    PropertyReader labels;
    PropertyStore bridgeMark = graph.newPropertyStore();
    bridges = new EdgeList();
    if ((labels = graph.getProperty(GroupKeys.GROUP_PROPERTY)) != null) {
      Object tag;
      HashMap representative = new HashMap<>();
      NodeCursor nodes = graph.nodes.nodeCursor();
      while (nodes.hasNext()) {
        final Node2 u = nodes.current();
        if ((tag = labels.getValue(u)) != null) {
          if (representative.containsKey(tag)) {
            Node2 other = (Node2) representative.get(tag);
            // Already adjacent nodes get no bridge, so no parallel edge is added and nothing is
            // marked for them.
            if (u.findEdge(other) == null) {
              Edge bridge = graph.createEdge(u, other);
              bridgeMark.set(bridge, true);
              bridges.add(bridge);
            }
          } else {
            representative.put(tag, u);
          }
        }
        nodes.advance();
      }
    }
    // The engine's filter is swapped for the wrapper only for this run; the last step restores
    // this saved filter.
    Filter inner = getFilter();
    MergeWrapperPass wrapper = new MergeWrapperPass(this, bridgeMark, inner);
    engine.setFilter(wrapper);
    engine.process(graph);
    EdgeCursor cleanup = bridges.firstValue();
    while (cleanup.hasNext()) {
      graph.removeEdge(cleanup.current());
      cleanup.advance();
    }
    graph.releasePropertyStore(bridgeMark);
    engine.setFilter(inner);
  }
}
