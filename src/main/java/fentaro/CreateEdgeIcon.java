/*
 * Draws the create-edge icon as two groups of points on a 10 by 10 grid, with one shared instance.
 */
package fentaro;

/**
 * A diagonal connector ending in an arrow head. Drawn on the 10 by 10 grid.
 */
public final class CreateEdgeIcon extends IconPainter {

  private static IconPainter instance = new CreateEdgeIcon();

  public static IconPainter getInstance() {
    return instance;
  }

  @Override
  protected final VectorPath createGeometry() {
    final VectorPath p = new VectorPath();
    // The first group is the diagonal from (0,10) to (10,0). The second runs through (5,0), (10,0)
    // and (10,5), meeting the diagonal at the top right corner.
    p.setSize(0F, 10F);
    p.setOffset(10F, 0F);
    p.setSize(5F, 0F);
    p.setOffset(10F, 0F);
    p.setOffset(10F, 5F);
    return p;
  }
}
