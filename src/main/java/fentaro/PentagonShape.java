/*
 * Keeps one shared instance; createGeometry places five points at radius 4 around (5,5), the first
 * at (5,1) and four more from a loop, then ends the run with reset.
 */
package fentaro;

public final class PentagonShape extends IconPainter {

  private static IconPainter instance = new PentagonShape();

  public static IconPainter getInstance() {
    return instance;
  }
  
  @Override
  protected final VectorPath createGeometry() {
    final VectorPath p = new VectorPath();

    final MutablePoint center = new MutablePoint(5.0f, 5.0f);

    // Matches the loop formula at i=0: sin 0 is 0 and cos 0 is 1, giving (5, 5 - 4) = (5,1).
    p.setSize(center.x, center.y - 4.0f);

    // remaining four corners of a regular pentagon of radius 4 around the center
    for (int i = 1; i < 5; i++) {
      // Math.sin and Math.cos take radians, so i=1 gives 72 degrees: x = -4 * 0.951 ≈ -3.80 and y
      // = -4 * 0.309 ≈ -1.24, which puts the point near (1.20, 3.76).
      final float x = (float) (-4.0f * Math.sin(i * 2 * Math.PI / 5.0f));
      final float y = (float) (-4.0f * Math.cos((i * 2 * Math.PI) / 5.0f));
      p.setOffset(center.x + x, center.y + y);
    }
    p.reset();
    
    return p;
  }  
}
