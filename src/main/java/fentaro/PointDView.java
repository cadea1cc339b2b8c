package fentaro;

/**
 * Read-only point that reads the x and y fields of the wrapped Point on each call, so it tracks
 * changes to them.
 */
final class PointDView implements ReadablePoint {
  private final Point pt;

  PointDView(final Point pl) {
    this.pt = pl;
  }

  @Override
  public final double getX() {
    return this.pt.x;
  }
  
  @Override
  public final double getY() {
    return this.pt.y;
  }
}
