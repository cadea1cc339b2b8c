/*
 * Keeps one shared instance, reports a default Size2 of 80 by 80, and builds one run from (10,30),
 * ended by reset, that mixes setOffset steps with two pairs of quadTo calls along y=50.
 */
package fentaro;

public final class TruckShape extends IconPainter {

  private static IconPainter instance = new TruckShape();

  public static IconPainter getInstance() {
    return instance;
  }

  @Override
  protected final Size2 defaultSize() {
    return new Size2(80, 80);
  }

  @Override
  protected final VectorPath createGeometry() {
    final VectorPath p = new VectorPath();

    p.setSize(10, 30);
    p.setOffset(10, 50);
    p.setOffset(22, 50);
    // Each quadTo pair dips from y=50 to y=55 and back across 10 units of x: 22 to 32 here, and 58
    // to 68 below.
    p.quadTo(22, 55, 27, 55);
    p.quadTo(32, 55, 32, 50);
    p.setOffset(58, 50);
    p.quadTo(58, 55, 63, 55);
    p.quadTo(68, 55, 68, 50);
    p.setOffset(70, 50);
    p.setOffset(70, 40);
    p.setOffset(68, 31);
    p.setOffset(53, 31);
    p.setOffset(53, 41);

    p.setOffset(53, 30);

    p.reset();

    return p;
  }
}
