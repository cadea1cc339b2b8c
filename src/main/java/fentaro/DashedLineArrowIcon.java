package fentaro;

/**
 * A dashed line ending in an arrow head. Drawn on the 10 by 10 grid.
 */
public final class DashedLineArrowIcon extends IconPainter {

  private static IconPainter instance = new DashedLineArrowIcon();

  public static IconPainter getInstance() {
    return instance;
  }

  @Override
  protected final VectorPath createGeometry() {
    final VectorPath p = new VectorPath();
    p.setSize(0F, 5F);
    p.setOffset(2F, 5F);
    p.setSize(3F, 5F);
    p.setOffset(5F, 5F);
    p.setSize(6F, 5F);
    p.setOffset(8F, 5F);
    p.setSize(7F, 3F);
    p.setOffset(10F, 5F);
    p.setOffset(7F, 7F);
    return p;
  }
}
