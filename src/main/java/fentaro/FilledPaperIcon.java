/*
 * Lists the corners of a sheet from x 1 to 9, with the top right corner cut from (7,0) to (9,2) as
 * the fold, ending back at (1,0) to close. getInstance returns one shared instance.
 */
package fentaro;

/**
 * A sheet with a folded corner, for the filled variant. Drawn on the 10 by 10 grid.
 */
public final class FilledPaperIcon extends IconPainter {

  private static IconPainter instance = new FilledPaperIcon();

  public static IconPainter getInstance() {
    return instance;
  }

  @Override
  protected final VectorPath createGeometry() {
    final VectorPath p = new VectorPath();
    p.setSize(1F, 0F);
    p.setOffset(7F, 0F);
    p.setOffset(9F, 2F);
    p.setOffset(9F, 10F);
    p.setOffset(1F, 10F);
    p.setOffset(1F, 0F);
    return p;
  }
}
