/*
 * Provides one shared painter. Each createGeometry call builds a new VectorPath from five setSize
 * and setOffset pairs of points on the 10 by 10 grid.
 */
package fentaro;

/**
 * A desk: top and four legs. Drawn on the 10 by 10 grid.
 */
public final class DeskIcon extends IconPainter {

  private static IconPainter instance = new DeskIcon();

  public static IconPainter getInstance() {
    return instance;
  }

  @Override
  protected final VectorPath createGeometry() {
    final VectorPath p = new VectorPath();
    // (0,3) to (10,3) spans the full width at y 3. The other pairs drop from y 3 to y 10 at x 1
    // and x 9, and to y 7 at x 3 and x 7.
    p.setSize(0F, 3F);
    p.setOffset(10F, 3F);
    p.setSize(1F, 3F);
    p.setOffset(1F, 10F);
    p.setSize(9F, 3F);
    p.setOffset(9F, 10F);
    p.setSize(3F, 3F);
    p.setOffset(3F, 7F);
    p.setSize(7F, 3F);
    p.setOffset(7F, 7F);
    return p;
  }
}
