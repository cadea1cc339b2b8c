/*
 * Runs one lazily created OrthogonalLayouter on any graph with a single spacing taken from two
 * public fields.
 */
package fentaro;

/**
 * Core layouter of the directed orthogonal layouters: an orthogonal layout whose node and edge
 * spacing the owning layouter sets before every run.
 */
public class LayoutCore implements Filter {

  public int nodeSpacing = 25;
  public int edgeSpacing = 15;
  private OrthogonalLayouter core;

  @Override
  public boolean canLayout(LayoutGraph graph) {
    return true;
  }

  @Override
  public void doLayout(LayoutGraph graph) {
    if (core == null) {
      core = new OrthogonalLayouter();
    }
    // The larger spacing wins: 25 and 15 give 25.
    core.spacing = Math.max(nodeSpacing, edgeSpacing);
    core.doLayout(graph);
  }
}
