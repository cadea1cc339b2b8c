/*
 * Keeps one shared instance, reports a default Size2 of 30 by 30, and builds two runs: (1,5) to
 * (3,25) to (31,25) with no reset, then (6,10) around to (28,10), ended by the only reset.
 */
package fentaro;

public final class TrayShape extends IconPainter {

  private static IconPainter instance = new TrayShape();

  public static IconPainter getInstance() {
    return instance;
  }

  @Override
  protected final Size2 defaultSize() {
    return new Size2(30, 30);
  }

  @Override
  protected final VectorPath createGeometry() {
    final VectorPath p = new VectorPath();
    p.setSize(1, 5);
    p.setOffset(3, 25);
    p.setOffset(31, 25);
    p.setSize(6, 10);
    p.setOffset(6, 21);
    p.setOffset(28, 21);
    p.setOffset(28, 10);
    p.reset();

    return p;
  }
}
