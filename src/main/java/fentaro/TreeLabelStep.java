/*
 * setInfo and cleanup only hold and clear the info, and run always throws, so callers must not run
 * this step.
 */
package fentaro;

/**
 * Step of OrthogonalLayouter for the nodes of the group tree (nodeInfo) in the mesh
 * (graphContext). It works on the planar mesh, which the simplified LayoutPipeline does not build,
 * so the pipeline holds it but never runs it.
 */
public final class TreeLabelStep implements LayoutAlgorithm
{
  /**
   * Public fields set from outside; nothing in this class reads them.
   */
  public SpanningTree nodeInfo;
  public MeshAttributes graphContext;
  private Flags2 info;

  public TreeLabelStep()
  {
  }

  @Override public final void setInfo(Flags2 info)
  {
    this.info = info;
  }

  @Override public final void run()
  {
    throw new UnsupportedOperationException("TreeLabelStep needs the planar mesh, which the simplified LayoutPipeline does not build");
  }

  @Override public final void cleanup()
  {
    info = null;
  }
}
