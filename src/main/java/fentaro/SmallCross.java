/*
 * Keeps one shared instance; createGeometry gives two setSize/setOffset pairs, (5,2) to (5,8) and
 * (2,5) to (8,5), which share their midpoint (5,5).
 */
package fentaro;

public final class SmallCross extends IconPainter {

  private static IconPainter instance = new SmallCross();

  private static IconPainter getInstance() {
    return instance;
  }
  
  @Override
  protected final VectorPath createGeometry() {
    final VectorPath p = new VectorPath();
    p.setSize(5, 2);
    p.setOffset(5, 8);
    p.setSize(2, 5);
    p.setOffset(8, 5);
    return p;
  }
}
