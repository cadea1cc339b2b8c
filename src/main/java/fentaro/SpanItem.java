/*
 * Holds the fixed data of one segment plus three fields set later. maxCoord starts at
 * -Double.MAX_VALUE and minCoord at Double.MAX_VALUE, which leave the position unlimited, and
 * position stays NaN until it is assigned.
 */
package fentaro;

/**
 * A segment of LayoutLanes: the edge's stretch from start to end along the lane axis, the room it
 * keeps below (lowerBound) and above (upperBound) its position, and the limits of that position:
 * not below maxCoord, not above minCoord. startLow and endLow tell whether the edge leaves the
 * segment's start and end toward lower positions.
 */
final class SpanItem {
   final Edge edge;
   final double thickness;
   final double lowerBound;
   final double upperBound;
   final double start;
   final boolean startLow;
   final double end;
   final boolean endLow;
   double maxCoord = -Double.MAX_VALUE;
   double minCoord = Double.MAX_VALUE;
   double position = Double.NaN;

   SpanItem(Edge edge, double thickness, double lowerBound, double upperBound, double start, boolean startLow,
      double end, boolean endLow) {
      this.edge = edge;
      this.thickness = thickness;
      this.lowerBound = lowerBound;
      this.upperBound = upperBound;
      this.start = start;
      this.startLow = startLow;
      this.end = end;
      this.endLow = endLow;
   }

   final double min() {
      // min and max give the stretch whatever its direction: start 8 and end 3 give 3 and 8.
      return Math.min(start, end);
   }

   final double max() {
      return Math.max(start, end);
   }
}
