/*
 * Lists the twelve corners of a plus whose arms run from 3.5 to 6.5 across each axis, starting and
 * ending at (3.5,0) so the outline closes. getInstance returns one shared instance.
 */
package fentaro;

/**
 * A thick plus sign. Drawn on the 10 by 10 grid.
 */
public final class FilledCrossIcon extends IconPainter {

  private static IconPainter instance = new FilledCrossIcon();

  public static IconPainter getInstance() {
    return instance;
  }

  @Override
  protected final VectorPath createGeometry() {
    final VectorPath p = new VectorPath();
    p.setSize(3.5F, 0F);
    p.setOffset(6.5F, 0F);
    p.setOffset(6.5F, 3.5F);
    p.setOffset(10F, 3.5F);
    p.setOffset(10F, 6.5F);
    p.setOffset(6.5F, 6.5F);
    p.setOffset(6.5F, 10F);
    p.setOffset(3.5F, 10F);
    p.setOffset(3.5F, 6.5F);
    p.setOffset(0F, 6.5F);
    p.setOffset(0F, 3.5F);
    p.setOffset(3.5F, 3.5F);
    p.setOffset(3.5F, 0F);
    return p;
  }
}
