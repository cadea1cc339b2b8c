package fentaro;

/**
 * Read-only point that calls the wrapped Location's getters on each access, so it tracks changes
 * to it.
 */
final class PointView implements ReadablePoint {
  private final Location pt;

  public PointView(final Location pp) {
    this.pt = pp;
  }

  @Override
  public final double getX() {
    return this.pt.getX();
  }
  
  @Override
  public final double getY() {
    return this.pt.getY();
  }
}
