/*
 * Mutable x/y point with private factories that copy coordinates from an array, from a Point's
 * fields or from a Location. Two helpers instead wrap a point in a read-only view, without copying
 * it.
 */
package fentaro;

public final class Point5 implements MutablePoint2 {
  private double x;
  private double y;

  private Point5(final double x, final double y) {
    this.x = x;
    this.y = y;
  }
  
  @Override
  public final double getX() {
    return x;
  }

  @Override
  public final void setX(final double x) {
    this.x = x;
  }

  @Override
  public final double getY() {
    return y;
  }

  @Override
  public final void setY(final double y) {
    this.y = y;
  }
  
  private static Point5 of(final double x, final double y) {
    return new Point5(x, y);
  }
  
  /**
   * Reads only the first two entries; an array shorter than two throws
   * ArrayIndexOutOfBoundsException.
   */
  private static Point5 fromArray(final double[] cor) {
    return new Point5(cor[0], cor[1]);
  }
  
  private static Point5 fromPointD(final Point pd) {
    return new Point5(pd.x, pd.y);
  }

  private static Point5 fromPoint(final Location p) {
    return new Point5(p.getX(), p.getY());
  }

  private static Point5 zero() {
    return new Point5(0d, 0d);
  }
  
  /**
   * The view reads through to pp on every call, so later changes to pp show through it.
   */
  private static ReadablePoint viewOfPoint(final Location pp) {
    return new PointView(pp);
  }
  
  private static ReadablePoint viewOfPointD(final Point pl) {
    return new PointDView(pl);
  }
}
