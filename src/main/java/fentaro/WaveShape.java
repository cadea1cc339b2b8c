/*
 * Keeps one shared instance; createGeometry starts at (1,5) and adds two quadTo steps whose first
 * pairs, (2.5,2.5) and (7.5,7.5), lie 2.5 to either side of y=5.
 */
package fentaro;

public final class WaveShape extends IconPainter {

  private static IconPainter instance = new WaveShape();

  public static IconPainter getInstance() {
    return instance;
  }
  
  @Override
  protected final VectorPath createGeometry() {
    final VectorPath p = new VectorPath();
    p.setSize(1, 5);
    p.quadTo(2.5f, 2.5f, 5, 5);
    p.quadTo(7.5f, 7.5f, 9, 5);
    return p;
  }
}
