/*
 * A LayoutAlgorithm used through setInfo, run and cleanup; setInfo keeps the Flags2 until cleanup
 * clears it, and run throws UnsupportedOperationException on every call, so callers must not
 * invoke it.
 */
package fentaro;

/**
 * Embedder of the simple mode of OrthogonalMixedLayouter: with useFlags it keeps the edges flagged
 * in edgeFlags directed. It works on the planar mesh, which the simplified LayoutPipeline does not
 * build, so the pipeline holds it but never runs it.
 */
public final class PathLayouter implements LayoutAlgorithm
{
  public boolean useFlags;
  public PropertyStore edgeFlags;
  private Flags2 info;

  public PathLayouter()
  {
  }

  @Override public final void setInfo(Flags2 info)
  {
    this.info = info;
  }

  @Override public final void run()
  {
    throw new UnsupportedOperationException("PathLayouter needs the planar mesh, which the simplified LayoutPipeline does not build");
  }

  @Override public final void cleanup()
  {
    // Dropping the reference lets the Flags2 be collected once layout is done.
    info = null;
  }
}
