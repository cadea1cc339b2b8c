/*
 * Paints a fixed icon of three full-width rows at y 1, 5 and 9 on the 10 by 10 grid, so
 * neighbouring rows are 4 units apart; getInstance always returns the one shared instance.
 */
package fentaro;

/**
 * Three horizontal lines. Drawn on the 10 by 10 grid.
 */
public final class HorizontalLinesIcon extends IconPainter {

  private static IconPainter instance = new HorizontalLinesIcon();

  public static IconPainter getInstance() {
    return instance;
  }

  @Override
  protected final VectorPath createGeometry() {
    final VectorPath p = new VectorPath();
    p.setSize(0F, 1F);
    p.setOffset(10F, 1F);
    p.setSize(0F, 5F);
    p.setOffset(10F, 5F);
    p.setSize(0F, 9F);
    p.setOffset(10F, 9F);
    return p;
  }
}
