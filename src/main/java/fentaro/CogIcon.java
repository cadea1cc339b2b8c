/*
 * Supplies one shared painter whose geometry is a closed outline plus a circle, all with
 * coordinates from 0 to 10. getInstance hands out the single instance made when the class loads,
 * while createGeometry builds a new VectorPath on every call, so changing one result never touches
 * a later one.
 */
package fentaro;

/**
 * A gear: twelve teeth around the centre. Drawn on the 10 by 10 grid.
 */
public final class CogIcon extends IconPainter {

  private static IconPainter instance = new CogIcon();

  public static IconPainter getInstance() {
    return instance;
  }

  @Override
  protected final VectorPath createGeometry() {
    final VectorPath p = new VectorPath();
    // The point sequence starts at (10, 5), and the last setOffset call returns to that point.
    p.setSize(10F, 5F);
    p.setOffset(9.83F, 6.294F);
    p.setOffset(8.031F, 6.75F);
    p.setOffset(7.475F, 7.475F);
    p.setOffset(7.5F, 9.33F);
    p.setOffset(6.294F, 9.83F);
    p.setOffset(5F, 8.5F);
    p.setOffset(4.094F, 8.381F);
    p.setOffset(2.5F, 9.33F);
    p.setOffset(1.464F, 8.536F);
    p.setOffset(1.969F, 6.75F);
    p.setOffset(1.619F, 5.906F);
    p.setOffset(0F, 5F);
    p.setOffset(0.17F, 3.706F);
    p.setOffset(1.969F, 3.25F);
    p.setOffset(2.525F, 2.525F);
    p.setOffset(2.5F, 0.67F);
    p.setOffset(3.706F, 0.17F);
    p.setOffset(5F, 1.5F);
    p.setOffset(5.906F, 1.619F);
    p.setOffset(7.5F, 0.67F);
    p.setOffset(8.536F, 1.464F);
    p.setOffset(8.031F, 3.25F);
    p.setOffset(8.381F, 4.094F);
    p.setOffset(10F, 5F);
    // The circle has radius 1.5 around the centre (5, 5).
    p.addCircle(5.0F, 5.0F, 1.5F, null);
    return p;
  }
}
