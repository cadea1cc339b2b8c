/*
 * Finds where a ray from (x, y), measured from the centre of the bounds, first meets the ellipse
 * inscribed in them, by solving a quadratic in the ray parameter.
 */
package fentaro;

/**
 * intersects elliptical nodes
 * 
 */
public final class EllipseIntersector implements ShapeIntersector {

  /**
   * @see fentaro.ShapeIntersector#intersect(fentaro.Bounds4,
   *      double, double, double, double)
   */
  @Override
  public final Point intersect(final Bounds4 bounds, final double x, final double y,
      final double directionX, final double directionY) {
    // Dividing by the half axes turns the ellipse into the unit circle, so t, p and q below are
    // the a, b and c of |P + tN|² = 1.
    final double w = bounds.getWidth() * 0.5;
    final double h = bounds.getHeight() * 0.5;
    final double nx = directionX / w;
    final double ny = directionY / h;
    final double px = x / w;
    final double py = y / h;
    double t = nx * nx + ny * ny;
    final double p = 2 * nx * px + 2 * ny * py;
    final double q = px * px + py * py - 1;
    final double d = p * p - 4 * t * q;
    if (d < 0) {
      return null;
    }
    if (d > 0) {
      // With two roots, the smaller one is the first crossing along the direction.
      t = (-p - Math.sqrt(d)) / (2 * t);
      return new Point(x + t * directionX, y + t * directionY);
    }
    t = -p / (2 * t);
    return new Point(x + t * directionX, y + t * directionY);
  }
}
