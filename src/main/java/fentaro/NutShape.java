/*
 * Keeps one shared instance; createGeometry builds an eight-point run from (1,2) within x 1 to 7
 * and y 1 to 5, ended by reset, then a six-point run from (7,3) out to x=10 that is returned
 * without reset.
 */
package fentaro;

public final class NutShape extends IconPainter {

  private static IconPainter instance = new NutShape();

  private static IconPainter getInstance() {
    return instance;
  }
  
  @Override
  protected final VectorPath createGeometry() {
    final VectorPath p = new VectorPath();
    p.setSize(1, 2);
    p.setOffset(2, 1);
    p.setOffset(6, 1);
    p.setOffset(7, 2);
    p.setOffset(7, 4);
    p.setOffset(6, 5);
    p.setOffset(2, 5);
    p.setOffset(1, 4);
    p.reset();
    p.setSize(7, 3);
    p.setOffset(9, 3);
    p.setOffset(10, 5);
    p.setOffset(9, 7);
    p.setOffset(4, 7);
    p.setOffset(3, 5);
    return p;
  }
}
