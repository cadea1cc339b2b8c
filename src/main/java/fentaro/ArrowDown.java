/*
 * Keeps one shared instance for getInstance; createGeometry lists (5,1), (9,10), (5,7) and (1,10)
 * in a single run ended by reset.
 */
package fentaro;

public final class ArrowDown extends IconPainter {

  private static IconPainter instance = new ArrowDown();

  public static IconPainter getInstance() {
    return instance;
  }
  
  @Override
  protected final VectorPath createGeometry() {
    final VectorPath p = new VectorPath();
    p.setSize(5, 1);
    p.setOffset(9, 10);
    p.setOffset(5, 7);
    p.setOffset(1, 10);
    p.reset();
    return p;
  }
}
