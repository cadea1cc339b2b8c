/*
 * Keeps one shared instance; createGeometry makes two setSize/setOffset pairs, one with y fixed at
 * 5 and one with x fixed at 5, each spanning 0 to 10.
 */
package fentaro;

public final class PlusIcon extends IconPainter {
  
  private static IconPainter instance = new PlusIcon();
  
  public static IconPainter getInstance() {
    return instance;
  }
  
  @Override
  protected final VectorPath createGeometry() {
    final VectorPath p = new VectorPath();
    p.setSize(0, 5);
    p.setOffset(10, 5);
    p.setSize(5, 0);
    p.setOffset(5, 10);
    return p;
  }
}
