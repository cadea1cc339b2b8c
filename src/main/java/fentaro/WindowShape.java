/*
 * Keeps one shared instance; createGeometry lists (1,2), (9,2), (9,8), (1,8) and back to (1,2),
 * ended by reset, then adds three setSize/setOffset pairs with no reset.
 */
package fentaro;

public final class WindowShape extends IconPainter {

  private static IconPainter instance = new WindowShape();

  public static IconPainter getInstance() {
    return instance;
  }
  
  @Override
  protected final VectorPath createGeometry() {
    final VectorPath p = new VectorPath();
    p.setSize(1, 2);
    p.setOffset(9, 2);
    p.setOffset(9, 8);
    p.setOffset(1, 8);
    p.setOffset(1, 2);
    p.reset();
    // The pairs lie on y=4 and y=6 from x 1.5 to 8.5, and on x=4 from y 4 to 8.
    p.setSize(1.5f, 4);
    p.setOffset(8.5f, 4);
    p.setSize(1.5f, 6);
    p.setOffset(8.5f, 6);
    p.setSize(4, 4);
    p.setOffset(4, 8);
    return p;
  }
}
