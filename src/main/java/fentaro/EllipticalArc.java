/*
 * Describes a rotated elliptical arc and turns it into a path. x and y give the point at angle a,
 * and dx and dy give the derivative there. toPath splits the sweep into equal steps and places
 * each cubic's control points along those derivatives.
 */
package fentaro;

/**
 * An arc of an ellipse around (centerX, centerY) with radii radiusX and radiusY, turned by
 * rotation (radians), from startAngle to endAngle (radians). toPath turns it into cubic curves of
 * at most a quarter turn each.
 */
public final class EllipticalArc {
   private final double centerX;
   private final double centerY;
   private final double radiusX;
   private final double radiusY;
   private final double rotation;
   private final double startAngle;
   private final double endAngle;
   /**
    * True runs from endAngle back to startAngle.
    */
   private final boolean reversed;

   public EllipticalArc(double centerX, double centerY, double radiusX, double radiusY, double rotation, double startAngle, double endAngle, boolean reversed) {
      this.centerX = centerX;
      this.centerY = centerY;
      this.radiusX = radiusX;
      this.radiusY = radiusY;
      this.rotation = rotation;
      this.startAngle = startAngle;
      this.endAngle = endAngle;
      this.reversed = reversed;
   }

   private double x(double a) {
      // The point (radiusX cos a, radiusY sin a), turned by rotation and moved to the centre.
      return centerX + radiusX * Math.cos(a) * Math.cos(rotation) - radiusY * Math.sin(a) * Math.sin(rotation);
   }

   private double y(double a) {
      return centerY + radiusX * Math.cos(a) * Math.sin(rotation) + radiusY * Math.sin(a) * Math.cos(rotation);
   }

   private double dx(double a) {
      return -radiusX * Math.sin(a) * Math.cos(rotation) - radiusY * Math.cos(a) * Math.sin(rotation);
   }

   private double dy(double a) {
      return -radiusX * Math.sin(a) * Math.sin(rotation) + radiusY * Math.cos(a) * Math.cos(rotation);
   }

   /**
    * A move to the first point, then one cubic per quarter turn or part of one.
    */
   public final VectorPath toPath() {
      double from = reversed ? endAngle : startAngle;
      double to = reversed ? startAngle : endAngle;
      VectorPath path = new VectorPath();
      path.setSize((float) x(from), (float) y(from));
      // The sweep in quarter turns, rounded up; the small epsilon keeps a sweep of exactly π/2 at
      // one piece despite rounding. Example: a sweep of π gives 2, and a sweep of 0 gives 1.
      int count = Math.max(1, (int) Math.ceil(Math.abs(to - from) / (Math.PI / 2.0D) - 1.0E-9D));
      double step = (to - from) / count;
      // Distance of each control point along the derivative. For a quarter-turn step, k = 4/3 ·
      // tan(π/8) ≈ 0.552. When the sweep runs backward, step and k are both negative, so the
      // control points still point along the direction of travel.
      double k = 4.0D / 3.0D * Math.tan(step / 4.0D);
      for (int i = 0; i < count; i++) {
         double a1 = from + step * i;
         double a2 = a1 + step;
         // Each call takes the first control point, the second control point and the end point of
         // one cubic.
         path.setTransform((float) (x(a1) + k * dx(a1)), (float) (y(a1) + k * dy(a1)),
               (float) (x(a2) - k * dx(a2)), (float) (y(a2) - k * dy(a2)),
               (float) x(a2), (float) y(a2));
      }
      return path;
   }
}
