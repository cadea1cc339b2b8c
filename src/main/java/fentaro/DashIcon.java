/*
 * Keeps one shared instance; createGeometry makes one setSize at (0,5) and one setOffset at
 * (10,5), with no reset.
 */
package fentaro;

public final class DashIcon extends IconPainter {

  private static IconPainter instance = new DashIcon();

  private static IconPainter getInstance() {
    return instance;
  }
  
  @Override
  protected final VectorPath createGeometry() {
    final VectorPath p = new VectorPath();
    p.setSize(0, 5);
    p.setOffset(10, 5);
    return p;
  }
}
