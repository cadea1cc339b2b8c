/*
 * Keeps one shared instance, reports a default Size2 of 100 by 100, and builds two runs, each
 * ended by reset: four corners from (10,20) to (10,70), then a second run reaching down to y=87.
 */
package fentaro;

public final class BoxWithDoor extends IconPainter {

  private static IconPainter instance = new BoxWithDoor();

  public static IconPainter getInstance() {
    return instance;
  }

  @Override
  protected final Size2 defaultSize() {
    return new Size2(100, 100);
  }

  @Override
  protected final VectorPath createGeometry() {
    final VectorPath p = new VectorPath();
    p.setSize(10, 20);
    p.setOffset(90, 20);
    p.setOffset(90, 70);
    p.setOffset(10, 70);
    p.reset();
    // The second run begins and ends on y=70, the same y as the first run's last two points.
    p.setSize(40, 70);
    p.setOffset(40, 80);
    p.setOffset(35, 87);
    p.setOffset(65, 87);
    p.setOffset(60, 80);
    p.setOffset(60, 70);
    p.reset();

    return p;
  }
}
