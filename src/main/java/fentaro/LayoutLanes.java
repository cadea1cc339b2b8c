/*
 * Assigns each edge segment a position across the lane axis. Segments are registered with
 * addSegment and indexed by edge. solve splits them into an upward and a downward group, sorts
 * each group with ORDER and stacks it, writing each SpanItem's position. getPosition then reads
 * the result by edge. The two groups are stacked independently, so a segment is only kept apart
 * from segments of its own group.
 */
package fentaro;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Parallel lanes for edge segments. Each segment covers a stretch of the lane axis and gets a
 * position across it, so that segments whose stretches overlap (with strict, any two segments)
 * keep their room plus spacing apart and no two of them cross. Segments whose both ends leave
 * toward higher positions are stacked downward from their minCoord, all others upward from their
 * maxCoord; without a limit the stack starts at preferredPosition, or 0 when that is NaN.
 */
final class LayoutLanes {
   /**
    * Free distance added between two lanes on top of half of each thickness.
    */
   double spacing = 0.;
   /**
    * When true, every earlier segment of the group counts as overlapping, not only those whose
    * stretches meet.
    */
   boolean strict = false;
   double preferredPosition = Double.NaN;
   private final List segments = new ArrayList();
   /**
    * Maps each edge to its last added segment; a second addSegment for the same edge replaces the
    * lookup entry, while both segments stay in the list and are both solved.
    */
   private final HashMap byEdge = new HashMap();

   final SpanItem addSegment(Edge edge, double thickness, double lowerBound, double upperBound, double start,
      boolean startLow, double end, boolean endLow) {
      SpanItem s = new SpanItem(edge, thickness, lowerBound, upperBound, start, startLow, end, endLow);
      segments.add(s);
      byEdge.put(edge, s);
      return s;
   }

   final SpanItem getSegment(Edge edge) {
      return (SpanItem) byEdge.get(edge);
   }

   /** The solved position of the edge's segment, NaN if it has none. */
   final double getPosition(Edge edge) {
      SpanItem s = getSegment(edge);
      return s == null ? Double.NaN : s.position;
   }

   final void solve() {
      List up = new ArrayList();
      List down = new ArrayList();
      for (int i = 0; i < segments.size(); i++) {
         SpanItem s = (SpanItem) segments.get(i);
         // Only segments with neither end low go downward; a segment with one or both ends low
         // goes upward.
         if (!s.startLow && !s.endLow) {
            down.add(s);
         } else {
            up.add(s);
         }
      }
      Collections.sort(up, ORDER);
      Collections.sort(down, ORDER);
      stack(up, true);
      stack(down, false);
   }

   /**
    * Places the segments in list order, each next to the ones already placed that it overlaps.
    */
   private void stack(List list, boolean upward) {
      // Fallback start for segments whose maxCoord (upward) or minCoord (downward) is still at the
      // infinite default.
      double start = Double.isNaN(preferredPosition) ? 0. : preferredPosition;
      for (int i = 0; i < list.size(); i++) {
         SpanItem s = (SpanItem) list.get(i);
         double p;
         if (upward) {
            // The start is the larger of maxCoord and preferredPosition, or maxCoord alone when
            // preferredPosition is NaN.
            p = s.maxCoord > -Double.MAX_VALUE ? Math.max(s.maxCoord, Double.isNaN(preferredPosition) ? s.maxCoord : preferredPosition) : start;
         } else {
            p = s.minCoord < Double.MAX_VALUE ? Math.min(s.minCoord, Double.isNaN(preferredPosition) ? s.minCoord : preferredPosition) : start;
         }
         // Compares against every earlier segment of the list, so the cost grows with the square
         // of the list size; the stretch test is inclusive, so stretches that only touch also
         // count.
         for (int j = 0; j < i; j++) {
            SpanItem q = (SpanItem) list.get(j);
            if (strict || (q.min() <= s.max() && s.min() <= q.max())) {
               // Example upward: spacing 2, q at 10 with thickness 2 and upperBound 1, and s with
               // lowerBound 1 and thickness 4 give a gap of 2 + 3 = 5, so p becomes at least 10 +
               // 1 + 1 + 5 = 17.
               double gap = spacing + (q.thickness + s.thickness) * .5;
               if (upward) {
                  p = Math.max(p, q.position + q.upperBound + s.lowerBound + gap);
               } else {
                  p = Math.min(p, q.position - q.lowerBound - s.upperBound - gap);
               }
            }
         }
         s.position = p;
      }
   }

   /**
    * Segments with both ends on one side go inner first, shortest first. A segment from the low
    * side to the high side comes before the others when its low end is the larger coordinate
    * (ascending low end), after them otherwise (descending low end), so that no end stub crosses
    * a lane placed before.
    */
   private static final Comparator ORDER = new Comparator() {
      @Override
      public int compare(Object a, Object b) {
         SpanItem s = (SpanItem) a, t = (SpanItem) b;
         // Key 0 sorts before 1, and 1 sorts before 2.
         int k = Double.compare(key(s), key(t));
         if (k != 0) {
            return k;
         }
         if (key(s) == 1.) {
            return Double.compare(low(s), low(t));
         }
         if (key(s) == 2.) {
            return Double.compare(low(t), low(s));
         }
         // Within key 0, ties fall back to stretch length, shorter first.
         return Double.compare(s.max() - s.min(), t.max() - t.min());
      }

      private double low(SpanItem s) {
         // The coordinate of the end marked low.
         return s.startLow ? s.start : s.end;
      }

      // Returns 0 when both ends are on the same side, 1 when the low end lies at a larger
      // coordinate than the high end, and 2 otherwise, including equal coordinates.
      private double key(Object o) {
         SpanItem s = (SpanItem) o;
         if (s.startLow == s.endLow) {
            return 0.;
         }
         double low = s.startLow ? s.start : s.end;
         double high = s.startLow ? s.end : s.start;
         return low > high ? 1. : 2.;
      }
   };
}
