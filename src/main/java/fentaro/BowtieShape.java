/*
 * Keeps one shared instance; createGeometry starts at (0,5), then visits (4,5), (7,3.5), (10,5)
 * and (7,6.5) and returns to (4,5) before reset, so the last four points span y from 3.5 to 6.5.
 */
package fentaro;

public final class BowtieShape extends IconPainter {

  private static IconPainter instance = new BowtieShape();

  private static IconPainter getInstance() {
    return instance;
  }

  @Override
  protected final VectorPath createGeometry() {
    final VectorPath p = new VectorPath();

    p.setSize(0, 5);
    p.setOffset(4, 5);
    p.setOffset(7, 3.5f);
    p.setOffset(10, 5);
    p.setOffset(7, 6.5f);
    p.setOffset(4, 5);
    p.reset();
    return p;
  }
}
