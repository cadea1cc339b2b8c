/*
 * Icon painter with one shared instance; its geometry is a single outline traced point by point.
 */
package fentaro;

/**
 * A factory with a saw-tooth roof and a chimney. Drawn on the 10 by 10 grid.
 */
public final class FactoryIcon extends IconPainter {

  private static IconPainter instance = new FactoryIcon();

  public static IconPainter getInstance() {
    return instance;
  }

  @Override
  protected final VectorPath createGeometry() {
    final VectorPath p = new VectorPath();
    // Starts at (0, 10) and follows the left side to y 4. It draws two saw teeth across to x 6 and
    // steps to (8, 6), then goes along the chimney at x 8 to y 0. From there it crosses to x 10,
    // drops to y 10 and closes back at the start.
    p.setSize(0F, 10F);
    p.setOffset(0F, 4F);
    p.setOffset(3F, 6F);
    p.setOffset(3F, 4F);
    p.setOffset(6F, 6F);
    p.setOffset(6F, 4F);
    p.setOffset(8F, 6F);
    p.setOffset(8F, 0F);
    p.setOffset(10F, 0F);
    p.setOffset(10F, 10F);
    p.setOffset(0F, 10F);
    return p;
  }
}
