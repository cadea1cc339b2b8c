/*
 * Stores a mode and a Flags2 info for OrthogonalLayouter but cannot run: run always throws
 * UnsupportedOperationException, and cleanup only drops the info reference.
 */
package fentaro;

/**
 * Step of OrthogonalLayouter that holds its mode (1 in primary mode, 3 otherwise). It works on
 * the planar mesh, which the simplified LayoutPipeline does not build, so the pipeline holds it
 * but never runs it.
 */
public final class ModeStep implements LayoutAlgorithm
{
  /**
   * Defaults to 1; setMode accepts any int without checking.
   */
  private int mode = 1;
  private Flags2 info;

  public ModeStep()
  {
  }

  public final void setMode(int mode)
  {
    this.mode = mode;
  }

  @Override public final void setInfo(Flags2 info)
  {
    this.info = info;
  }

  @Override public final void run()
  {
    throw new UnsupportedOperationException("ModeStep needs the planar mesh, which the simplified LayoutPipeline does not build");
  }

  @Override public final void cleanup()
  {
    info = null;
  }
}
