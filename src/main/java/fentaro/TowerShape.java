/*
 * Keeps one shared instance, reports a default Size2 of 40 by 100, and builds one run of 37 points
 * that starts at (12,8) and ends with reset.
 */
package fentaro;

public final class TowerShape extends IconPainter {

  private static IconPainter instance = new TowerShape();

  public static IconPainter getInstance() {
    return instance;
  }

  @Override
  protected final Size2 defaultSize() {
    return new Size2(40, 100);
  }

  @Override
  protected final VectorPath createGeometry() {
    final VectorPath path = new VectorPath();

    // Every coordinate stays within x 2 to 38 and y 2 to 97, inside the 40 by 100 returned by
    // defaultSize.
    path.setSize(12.0f, 8.0f);
    path.setOffset(17.0f, 2.0f);
    path.setOffset(24.0f, 2.0f);
    path.setOffset(29.0f, 8.0f);
    path.setOffset(29.0f, 17.0f);
    path.setOffset(25.0f, 21.0f);
    path.setOffset(25.0f, 27.0f);
    // From (25,27) the points widen right to x=38, go down to y=65 and 66, and come back in to
    // x=30 at (30,40).
    path.setOffset(33.0f, 27.0f);
    path.setOffset(38.0f, 36.0f);
    path.setOffset(38.0f, 65.0f);
    path.setOffset(35.0f, 66.0f);
    path.setOffset(32.0f, 65.0f);
    path.setOffset(32.0f, 40.0f);
    path.setOffset(31.0f, 38.0f);
    path.setOffset(30.0f, 40.0f);
    // Two descents to y=97, one between x 23 and 27 and one between x 12 and 16, are separated by
    // a rise to (20,58).
    path.setOffset(30.0f, 88.0f);
    path.setOffset(27.0f, 97.0f);
    path.setOffset(23.0f, 97.0f);
    path.setOffset(21.0f, 88.0f);
    path.setOffset(21.0f, 61.0f);
    path.setOffset(20.0f, 58.0f);
    path.setOffset(19.0f, 61.0f);
    path.setOffset(19.0f, 88.0f);
    path.setOffset(16.0f, 97.0f);
    path.setOffset(12.0f, 97.0f);
    // The left side climbs back from (10,88), reaches out to x=2 between y 36 and 65, and steps in
    // to (12,17) next to the start point.
    path.setOffset(10.0f, 88.0f);
    path.setOffset(10.0f, 40.0f);
    path.setOffset(9.0f, 38.0f);
    path.setOffset(8.0f, 40.0f);
    path.setOffset(8.0f, 65.0f);
    path.setOffset(5.0f, 66.0f);
    path.setOffset(2.0f, 65.0f);
    path.setOffset(2.0f, 36.0f);
    path.setOffset(8.0f, 27.0f);
    path.setOffset(16.0f, 27.0f);
    path.setOffset(16.0f, 21.0f);
    path.setOffset(12.0f, 17.0f);
    path.reset();
    return path;
  }
}
