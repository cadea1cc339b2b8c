/*
 * Keeps one shared instance for getInstance; createGeometry lists (5,2), (9,8) and (1,8) in a
 * single run ended by reset.
 */
package fentaro;

public final class ArrowUp extends IconPainter {
  
  private static IconPainter instance = new ArrowUp();
  
  public static IconPainter getInstance() {
    return instance;
  }

  @Override
  protected final VectorPath createGeometry() {
    final VectorPath p = new VectorPath();
    p.setSize(5, 2);
    p.setOffset(9, 8);
    p.setOffset(1, 8);
    p.reset();
    return p;
  }
}
