package fentaro;

/**
 * Node size model for layouting without regarding node sizes.
 */
final class PointSizeModel implements NodeSizeModel {

  /** The associated graph. */
  private AnalysisContext graph;

  /**
   * Always returns <code>true</code>.
   */
  @Override
  public final boolean isFixedSize() {
    return true;
  }

  /**
   * Sets up the model upon the given graph.
   */
  @Override
  public final void init(final AnalysisContext g) {
    // Keeps g only so that movability can be queried from it later.
    DebugLog.log(this, "Point Node Model !");
    graph = g;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final boolean isMovable(final Node2 n) {
    return graph.isMovable(n);
  }

  /**
   * Always returns 0.
   */
  @Override
  public final int getWidthInCells(final Node2 n) {
    // Nodes are treated as points, so they span no columns or rows.
    return 0;
  }

  /**
   * Always returns 0.
   */
  @Override
  public final int getHeightInCells(final Node2 n) {
    return 0;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final boolean isFixedNode(final Node2 n) {
    return !graph.isMovable(n);
  }

  /**
   * Always returns 1.0
   */
  @Override
  public final double getScale() {
    // Scale 1 and step 1 leave coordinates on the unit grid, with no subdivision.
    return 1;
  }

  /**
   * Always returns 1.
   */
  @Override
  public final int getStep() {
    return 1;
  }

  /**
   * Always returns true.
   */
  @Override
  public final boolean isAligned() {
    return true;
  }

  /** Always returns 0 */
  @Override
  public final int getOffsetX(final Node2 n) {
    return 0;
  }

  /** Always returns 0 */
  @Override
  public final int getOffsetY(final Node2 n) {
    return 0;
  }

  /**
   * {@inheritDoc}
   * Here no memory is managed, thus nothing needs to be released.
   */
  @Override
  public final void release() {
  }
}
