/*
 * Draws the cube icon as three groups of points on a 10 by 10 grid, with one shared instance.
 */
package fentaro;

/**
 * A cube seen from the front, top and right. Drawn on the 10 by 10 grid.
 */
public final class CubeIcon extends IconPainter {

  private static IconPainter instance = new CubeIcon();

  public static IconPainter getInstance() {
    return instance;
  }

  @Override
  protected final VectorPath createGeometry() {
    final VectorPath p = new VectorPath();
    // The three groups are the closed square from (0,3) to (7,10), the top from (0,3) over (3,0)
    // and (10,0) to (7,3), and the side from (10,0) down to (10,7) and over to (7,10).
    p.setSize(0F, 3F);
    p.setOffset(7F, 3F);
    p.setOffset(7F, 10F);
    p.setOffset(0F, 10F);
    p.setOffset(0F, 3F);
    p.setSize(0F, 3F);
    p.setOffset(3F, 0F);
    p.setOffset(10F, 0F);
    p.setOffset(7F, 3F);
    p.setSize(10F, 0F);
    p.setOffset(10F, 7F);
    p.setOffset(7F, 10F);
    return p;
  }
}
