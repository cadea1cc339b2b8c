/*
 * Holds the settings of the shaping stage (flag sets, vertical nodes, router strategy, context)
 * but cannot run: applyTo only stores the context, and execute always throws
 * UnsupportedOperationException.
 */
package fentaro;

/**
 * Shaping stage of OrthogonalMixedLayouter: turns the embedding into an orthogonal representation
 * with the router strategy, keeping edges of the given kinds and flags fixed. The simplified
 * LayoutPipeline builds no embedding, so it holds the stage but never runs it.
 */
public final class KnotShapeLayout implements LabelLayoutStage
{
  public EdgeRotation kinds;
  public PropertyStore primaryFlags;
  public PropertyStore secondaryFlags;
  public PropertyStore tertiaryFlags;
  public NodeMap verticalNodes;
  private PropertyStore excludedFlags;
  private boolean flag;
  private RouteSolver strategy;
  private AnalysisContext context;

  public KnotShapeLayout()
  {
  }

  public final void setFlag(boolean flag)
  {
    this.flag = flag;
  }

  /**
   * Sets the flags of the edges the embedder left out.
   */
  public final void setPrimaryFlags(PropertyStore flags)
  {
    // The flags go to excludedFlags, not to the public primaryFlags field, which this setter
    // leaves as it was.
    excludedFlags = flags;
  }

  public final void setStrategy(RouteSolver strategy)
  {
    this.strategy = strategy;
  }

  @Override public final void applyTo(AnalysisContext context)
  {
    this.context = context;
  }

  @Override public final void execute()
  {
    // Callers of execute always get this exception, whatever was configured before.
    throw new UnsupportedOperationException("KnotShapeLayout needs the planar embedding, which the simplified LayoutPipeline does not build");
  }

  @Override public final int getPriority()
  {
    return 0;
  }
}
