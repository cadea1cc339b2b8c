/*
 * Runs the delegate layout first and the solver second, so labels are placed against the final
 * node and edge coordinates.
 */
package fentaro;

/**
 * Label stage of a layouter: runs the wrapped layouter and then, when edge labels are to be
 * placed, the label solver on the laid-out graph.
 */
class LabelLayoutTranslator extends AbstractDelegatingFilter {

  /** Place edge labels after the layout. */
  public boolean enabled;
  /** Labels may be flipped to read from left to right. */
  public boolean flipEnabled;
  /** Node labels take part. */
  public boolean translatorFlag;
  public boolean avoidEdgeLabels;
  public boolean translateEdgeLabels;
  public boolean writeBackEdgeLabels;
  /** Places the labels; no labels are placed while it is null. */
  Filter solver;

  @Override
  public boolean accept(LayoutGraph graph) {
    // Without a delegate any graph is accepted, since only the solver would run.
    return getDelegate() == null || getDelegate().canLayout(graph);
  }

  @Override
  public void apply(LayoutGraph graph) {
    applyLayout(graph);
  }

  @Override
  public void applyLayout(LayoutGraph graph) {
    Filter core = getDelegate();
    if (core != null) {
      core.doLayout(graph);
    }
    // Either flag starts the solver; with neither set, or with no solver, only the core layout
    // runs.
    if ((enabled || translateEdgeLabels) && solver != null) {
      solver.doLayout(graph);
    }
  }
}
