/*
 * Keeps one shared instance; createGeometry lists five points, (7,1), (9,3), (4,8), (2,8) and
 * (2,6), in one run ended by reset.
 */
package fentaro;

public final class TickShape extends IconPainter {

  private static IconPainter instance = new TickShape();

  private static IconPainter getInstance() {
    return instance;
  }
  
  @Override
  protected final VectorPath createGeometry() {
    final VectorPath p = new VectorPath();
    p.setSize(7, 1);
    p.setOffset(9, 3);
    p.setOffset(4, 8);
    p.setOffset(2, 8);
    p.setOffset(2, 6);
    p.reset();
    return p;
  }
}
