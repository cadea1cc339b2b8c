/*
 * Keeps one shared instance, reports a default Size2 of 40 by 40, and lists five points in one run
 * ended by reset; only the step from (30,10) to (35,15) changes both x and y.
 */
package fentaro;

public final class ChamferedBlock extends IconPainter {

  private static IconPainter instance = new ChamferedBlock();

  public static IconPainter getInstance() {
    return instance;
  }

  @Override
  protected final Size2 defaultSize() {
    return new Size2(40, 40);
  }

  @Override
  protected final VectorPath createGeometry() {
    final VectorPath p = new VectorPath();

    p.setSize(5, 10);
    p.setOffset(30, 10);
    p.setOffset(35, 15);    
    p.setOffset(35, 25);

    p.setOffset(5, 25);

    p.reset();

    return p;
  }
}
