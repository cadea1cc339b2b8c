/*
 * Apart from reporting priority 0, the stage only records the edge flags and the context it is
 * applied to. execute always throws UnsupportedOperationException, so setting the stage up
 * succeeds but running it never does.
 */
package fentaro;

/**
 * Shaping stage of the simple mode of OrthogonalMixedLayouter: edges flagged in the edge flags
 * get weight and offset as bias. The simplified LayoutPipeline builds no embedding, so it holds
 * the stage but never runs it.
 */
public final class BiasedEdgeStage implements LabelLayoutStage
{
  public int weight;
  public int offset;
  private PropertyStore edgeFlags;
  private AnalysisContext context;

  public BiasedEdgeStage()
  {
  }

  public final void setEdgeFlags(PropertyStore edgeFlags)
  {
    this.edgeFlags = edgeFlags;
  }

  @Override public final void applyTo(AnalysisContext context)
  {
    // applyTo only records the context; no work is done until execute.
    this.context = context;
  }

  @Override public final void execute()
  {
    throw new UnsupportedOperationException("BiasedEdgeStage needs the planar embedding, which the simplified LayoutPipeline does not build");
  }

  @Override public final int getPriority()
  {
    return 0;
  }
}
