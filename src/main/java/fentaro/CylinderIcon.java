/*
 * Draws the cylinder icon from a ShapeFactory curved rectangle on a 10 by 10 grid, with one shared
 * instance.
 */
package fentaro;

/**
 * A cylinder. Drawn on the 10 by 10 grid.
 */
public final class CylinderIcon extends IconPainter {

  private static IconPainter instance = new CylinderIcon();

  public static IconPainter getInstance() {
    return instance;
  }

  @Override
  protected final VectorPath createGeometry() {
    return ShapeFactory.curvedRect(new FloatRect(1.0F, 0.0F, 9.0F, 10.0F));
  }
}
