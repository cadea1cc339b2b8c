/*
 * Lists the six corners of a bolt from its top at (6,0) down to its tip at (3,10) and back, ending
 * at (6,0) to close. getInstance returns one shared instance.
 */
package fentaro;

/**
 * A lightning bolt. Drawn on the 10 by 10 grid.
 */
public final class FlashIcon extends IconPainter {

  private static IconPainter instance = new FlashIcon();

  public static IconPainter getInstance() {
    return instance;
  }

  @Override
  protected final VectorPath createGeometry() {
    final VectorPath p = new VectorPath();
    p.setSize(6F, 0F);
    p.setOffset(1F, 6F);
    p.setOffset(5F, 6F);
    p.setOffset(3F, 10F);
    p.setOffset(9F, 4F);
    p.setOffset(5F, 4F);
    p.setOffset(6F, 0F);
    return p;
  }
}
