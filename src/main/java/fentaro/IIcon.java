/*
 * A single shared painter, handed out by getInstance, builds its vector path in createGeometry.
 */
package fentaro;

/**
 * The letter I. Drawn on the 10 by 10 grid.
 */
public final class IIcon extends IconPainter {

  private static IconPainter instance = new IIcon();

  public static IconPainter getInstance() {
    return instance;
  }

  @Override
  protected final VectorPath createGeometry() {
    final VectorPath p = new VectorPath();
    // The six points span x 3 to 7 and y 0 to 10, centred on x 5.
    p.setSize(3F, 0F);
    p.setOffset(7F, 0F);
    p.setSize(5F, 0F);
    p.setOffset(5F, 10F);
    p.setSize(3F, 10F);
    p.setOffset(7F, 10F);
    return p;
  }
}
