/*
 * Lists the corners of a closed outline that begins and ends at (0,3): a shaft out to x 6, a head
 * widening to y 0 and 10 with its tip at (10,5). getInstance returns one shared instance.
 */
package fentaro;

/**
 * An arrow pointing right. Drawn on the 10 by 10 grid.
 */
public final class FilledArrowIcon extends IconPainter {

  private static IconPainter instance = new FilledArrowIcon();

  public static IconPainter getInstance() {
    return instance;
  }

  @Override
  protected final VectorPath createGeometry() {
    final VectorPath p = new VectorPath();
    p.setSize(0F, 3F);
    p.setOffset(6F, 3F);
    p.setOffset(6F, 0F);
    p.setOffset(10F, 5F);
    p.setOffset(6F, 10F);
    p.setOffset(6F, 7F);
    p.setOffset(0F, 7F);
    p.setOffset(0F, 3F);
    return p;
  }
}
