/*
 * A contour point for the ranking sweep: x is a position, y a level, and inclusive a flag that
 * defaults to true.
 */
package fentaro;

final class TaggedRange extends PointResult {
   boolean inclusive;

   TaggedRange(double x, double y) {
      this(x, y, true);
   }

   TaggedRange(double x, double y, boolean inclusive) {
      super(x, y);
      this.inclusive = inclusive;
   }
}
