/*
 * Draws the copy icon as three groups of points on a 10 by 10 grid, building a new VectorPath on
 * each createGeometry call; the class keeps one shared instance.
 */
package fentaro;

/**
 * Two overlapping sheets. Drawn on the 10 by 10 grid.
 */
public final class CopyIcon extends IconPainter {

  private static IconPainter instance = new CopyIcon();

  public static IconPainter getInstance() {
    return instance;
  }

  @Override
  protected final VectorPath createGeometry() {
    final VectorPath p = new VectorPath();
    // The first group spans x 0 to 7 and y 3 to 10. The second runs from (3,0) through (10,0) and
    // (10,7) to (7,7), and the last from (3,0) to (3,3).
    p.setSize(0F, 3F);
    p.setOffset(7F, 3F);
    p.setOffset(7F, 10F);
    p.setOffset(0F, 10F);
    p.setSize(3F, 0F);
    p.setOffset(10F, 0F);
    p.setOffset(10F, 7F);
    p.setOffset(7F, 7F);
    p.setSize(3F, 0F);
    p.setOffset(3F, 3F);
    return p;
  }
}
