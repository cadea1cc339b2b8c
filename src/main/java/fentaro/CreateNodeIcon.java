/*
 * Draws the create-node icon as three groups of points on a 10 by 10 grid, with one shared
 * instance.
 */
package fentaro;

/**
 * A box with a plus sign. Drawn on the 10 by 10 grid.
 */
public final class CreateNodeIcon extends IconPainter {

  private static IconPainter instance = new CreateNodeIcon();

  public static IconPainter getInstance() {
    return instance;
  }

  @Override
  protected final VectorPath createGeometry() {
    final VectorPath p = new VectorPath();
    // The first group closes an 8 by 8 square from (0,2) back to (0,2). The next two cross at
    // (7,2) on the square's top edge: one runs vertically from (7,0) to (7,4), the other
    // horizontally from (5,2) to (9,2).
    p.setSize(0F, 2F);
    p.setOffset(8F, 2F);
    p.setOffset(8F, 10F);
    p.setOffset(0F, 10F);
    p.setOffset(0F, 2F);
    p.setSize(7F, 0F);
    p.setOffset(7F, 4F);
    p.setSize(5F, 2F);
    p.setOffset(9F, 2F);
    return p;
  }
}
