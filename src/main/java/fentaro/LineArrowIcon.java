/*
 * Keeps one shared painter created at class load; createGeometry builds a VectorPath by calling
 * setSize and setOffset with the points (0, 5), (10, 5), (7, 2), (10, 5) and (7, 8).
 */
package fentaro;

/**
 * A line ending in an open arrow head. Drawn on the 10 by 10 grid.
 */
public final class LineArrowIcon extends IconPainter {

  private static IconPainter instance = new LineArrowIcon();

  public static IconPainter getInstance() {
    return instance;
  }

  @Override
  protected final VectorPath createGeometry() {
    final VectorPath p = new VectorPath();
    p.setSize(0F, 5F);
    p.setOffset(10F, 5F);
    p.setSize(7F, 2F);
    p.setOffset(10F, 5F);
    p.setOffset(7F, 8F);
    return p;
  }
}
