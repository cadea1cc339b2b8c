package fentaro;

/**
 * A warning triangle with an I. Drawn on the 10 by 10 grid.
 */
public final class ITriangleIcon extends IconPainter {

  private static IconPainter instance = new ITriangleIcon();

  public static IconPainter getInstance() {
    return instance;
  }

  @Override
  protected final VectorPath createGeometry() {
    final VectorPath p = new VectorPath();
    // Triangle corners are (5, 0), (10, 10) and (0, 10); the two pieces on x = 5, from 4 to 7 and
    // from 8 to 9, leave a gap between stem and dot.
    p.setSize(5F, 0F);
    p.setOffset(10F, 10F);
    p.setOffset(0F, 10F);
    p.setOffset(5F, 0F);
    p.setSize(5F, 4F);
    p.setOffset(5F, 7F);
    p.setSize(5F, 8F);
    p.setOffset(5F, 9F);
    return p;
  }
}
