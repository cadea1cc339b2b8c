/*
 * Paints a raised hand as one VectorPath built in createGeometry from fixed coordinates on the 10
 * by 10 grid. getInstance hands out one shared painter, created when the class loads.
 */
package fentaro;

/**
 * A raised hand: palm and four fingers. Drawn on the 10 by 10 grid.
 */
public final class HandIcon extends IconPainter {

  private static IconPainter instance = new HandIcon();

  public static IconPainter getInstance() {
    return instance;
  }

  @Override
  protected final VectorPath createGeometry() {
    final VectorPath p = new VectorPath();
    p.setSize(2F, 10F);
    p.setOffset(2F, 5F);
    p.setOffset(8F, 5F);
    p.setOffset(8F, 10F);
    p.setOffset(2F, 10F);
    p.setSize(2F, 5F);
    p.setOffset(2F, 1F);
    p.setSize(4F, 5F);
    p.setOffset(4F, 0F);
    p.setSize(6F, 5F);
    p.setOffset(6F, 0F);
    p.setSize(8F, 5F);
    p.setOffset(8F, 1F);
    p.setSize(8F, 7F);
    p.setOffset(10F, 4F);
    return p;
  }
}
