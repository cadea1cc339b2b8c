/*
 * Geometry helpers on rectangles stored as origin plus width and height. union returns the
 * smallest rectangle covering both, treating a null argument as absent. distance returns 0 for
 * intersecting rectangles and otherwise the Euclidean length of the per-axis gaps.
 */
package fentaro;

 final class RectUtils {

  static Bounds3 union(Bounds3 first, Bounds3 second) {
    // Example: (0,0,2,2) and (3,1,1,4) span x 0..4 and y 0..5, giving (0,0,4,5); two nulls give
    // null.
    if (first != null && second != null) {
      double min = Math.min(first.originX, second.originX);
      double max = Math.max(first.originX + first.width, second.originX + second.width);
      double minY = Math.min(first.originY, second.originY);
      double maxY = Math.max(first.originY + first.height, second.originY + second.height);
      return new Bounds3(min, minY, max - min, maxY - minY);
    } else if (first == null) {
      return second;
    } else {
      return first;
    }
  }

  static double distance(Bounds3 first, Bounds3 second) {
    if (Bounds3.intersects(first, second)) {
      return 0.0;
    }
    // Example: (0,0,1,1) and (4,5,1,1) have gaps 3 and 4, giving 5.
    double dy = axisGap(first, second, false);
    double dx = axisGap(first, second, true);
    return Math.sqrt(dy * dy + dx * dx);
  }

  private static double axisGap(Bounds3 first, Bounds3 second, boolean xAxis) {
    Bounds3 a = first;
    Bounds3 b = second;
    double aMin = xAxis ? a.originX : a.originY;
    double aMax = xAxis ? a.originX + a.width : a.originY + a.height;
    double bMin = xAxis ? b.originX : b.originY;
    double bMax = xAxis ? b.originX + b.width : b.originY + b.height;
    return intervalGap(aMin, aMax, bMin, bMax);
  }

  /**
   * The gap is signed, negative when b lies before a, but the sign vanishes once distance squares
   * it.
   */
  private static double intervalGap(double aMin, double aMax, double bMin, double bMax) {
    if (bMax < aMin) {
      return bMax - aMin;
    } else if (aMax < bMin) {
      return bMin - aMax;
    } else {
      return 0.0;
    }
  }
}
