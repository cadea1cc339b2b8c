/*
 * Provides one shared painter whose geometry is two closed triangles, (0,0), (5,5), (0,10) and
 * (5,0), (10,5), (5,10). The second is the first shifted five units right.
 */
package fentaro;

/**
 * Two triangles pointing right. Drawn on the 10 by 10 grid.
 */
public final class DoubleTriangleIcon extends IconPainter {

  private static IconPainter instance = new DoubleTriangleIcon();

  public static IconPainter getInstance() {
    return instance;
  }

  @Override
  protected final VectorPath createGeometry() {
    final VectorPath p = new VectorPath();
    p.setSize(0F, 0F);
    p.setOffset(5F, 5F);
    p.setOffset(0F, 10F);
    p.setOffset(0F, 0F);
    p.setSize(5F, 0F);
    p.setOffset(10F, 5F);
    p.setOffset(5F, 10F);
    p.setOffset(5F, 0F);
    return p;
  }
}
