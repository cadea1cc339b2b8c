/*
 * Keeps one shared instance; createGeometry has one setSize/setOffset pair on y=5, from x=2 to
 * x=8, with no reset.
 */
package fentaro;

public final class ShortBar extends IconPainter {

  private static IconPainter instance = new ShortBar();

  private static IconPainter getInstance() {
    return instance;
  }
  
  @Override
  protected final VectorPath createGeometry() {
    final VectorPath p = new VectorPath();
    p.setSize(2, 5);
    p.setOffset(8, 5);
    return p;
  }
}
