/*
 * Singleton icon shape. createGeometry builds two circles of radius 2.5 centred at (2.5, 6) and
 * (7.5, 6), which touch at x = 5, and then calls setSize at (4, 5) and setOffset at (6, 5) for the
 * bridge.
 */
package fentaro;

/**
 * Glasses: two lenses and a bridge. Drawn on the 10 by 10 grid.
 */
public final class GlassesIcon extends IconPainter {

  private static IconPainter instance = new GlassesIcon();

  public static IconPainter getInstance() {
    return instance;
  }

  @Override
  protected final VectorPath createGeometry() {
    final VectorPath p = new VectorPath();
    p.addCircle(2.5F, 6.0F, 2.5F, null);
    p.addCircle(7.5F, 6.0F, 2.5F, null);
    p.setSize(4.0F, 5.0F);
    p.setOffset(6.0F, 5.0F);
    return p;
  }
}
