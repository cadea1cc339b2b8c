/*
 * Keeps one shared instance; createGeometry makes one run of setOffset and quadTo steps within x 2
 * to 9 and y 1 to 9, ended by reset, then three setSize/setOffset pairs.
 */
package fentaro;

public final class PencilShape extends IconPainter {

  private static IconPainter instance = new PencilShape();

  public static IconPainter getInstance() {
    return instance;
  }
  
  @Override
  protected final VectorPath createGeometry() {
    final VectorPath p = new VectorPath();
    p.setSize(3, 1);
    p.setOffset(8, 1);
    p.quadTo(7, 3, 8, 5);
    p.quadTo(9, 7, 8, 9);
    p.setOffset(3, 9);
    p.quadTo(4, 7, 3, 5);
    p.quadTo(2, 3, 3, 1);
    p.reset();
    // Each pair is 3 units wide and sits 0.5 further right than the one above it: 3.5 to 6.5 at
    // y=3, 4 to 7 at y=5, and 4.5 to 7.5 at y=7.
    p.setSize(3.5f, 3);
    p.setOffset(6.5f, 3);
    p.setSize(4, 5);
    p.setOffset(7, 5);
    p.setSize(4.5f, 7);
    p.setOffset(7.5f, 7);
    return p;
  }
}
