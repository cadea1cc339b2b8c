/*
 * Removes interior edge points that sit on a straight line between their kept neighbours, runs the
 * wrapped filter on the simpler polylines, and then puts the points back at the same relative
 * positions along the segments the filter produced. The first pass builds one EdgeBend for each
 * run of dropped points, holding its start index and the distances of those points. finishBend
 * turns these distances into fractions of the run's span. After the filter has run, each bend
 * finds its segment by index in the new point list and interpolates its fractions between that
 * segment's two ends.
 */
package fentaro;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class CollinearBendHider extends AbstractDelegatingFilter {
   public static final Object SELECTED_EDGES = "CollinearBendHider#SELECTED_EDGES";

   public CollinearBendHider(Filter delegate) {
      super(delegate);
   }

   @Override
   public final boolean accept(LayoutGraph g) {
      return true;
   }

   @Override
   public final void apply(LayoutGraph g) {
      List bends = new ArrayList();
      // A missing selection property means every edge is processed.
      PropertyReader sel = g.getProperty(SELECTED_EDGES);

      for (EdgeCursor c = g.edges.cursor(); c.hasCurrent(); c.advance()) {
         Edge e = c.current();
         if (sel == null || sel.getBoolean(e)) {
            // The head and its successor are read without checks, so the list is used as if it has
            // at least two points.
            LinkedNodeList points = g.pointsOf(e);
            ListNode2 it = points.head;
            Point first = (Point) it.value;
            it = it.next;
            Point second = (Point) it.value;
            // pos goes up once per visited point, including dropped ones. A new bend starts at pos
            // + 1, the index of the point after the last kept one.
            int pos = 1;
            int size = points.size();
            EdgeBend bend = new EdgeBend(e, 1);

            for (; (it = it.next) != null; ++pos) {
               Point next = (Point) it.value;
               // Worked case: first (0,0), second (5,0), next (10,0) are collinear. Distance 5 is
               // stored, (5,0) is removed and (10,0) becomes second. finishBend then divides by
               // 10, which gives the fraction 0.5.
               if (GeometryUtil.isCollinear(first, next, second)) {
                  // Drop the middle point and remember its distance from the first point.
                  bend.offsets.add(new Double(first.distanceTo(second)));
                  points.removeNode(it.prev);
                  second = next;
               } else {
                  finishBend(first, second, bend, bends);
                  bend = new EdgeBend(e, pos + 1);
                  first = second;
                  second = next;
               }
            }

            // A run that reaches the edge's last point has not been closed by the else branch, so
            // it is closed here.
            if (!bend.offsets.isEmpty()) {
               finishBend(first, second, bend, bends);
            }

            // The point list is written back only when points were removed.
            if (points.size() < size) {
               g.setPoints(e, points);
            }
         }
      }

      // The delegate sees the edges without their collinear points; the bends are restored only
      // after it returns.
      this.getFilter().apply(g);
      Iterator bit = bends.iterator();

      // Re-insert the removed points along the segments that resulted from the layout.
      while (bit.hasNext()) {
         EdgeBend bend = (EdgeBend) bit.next();
         LinkedNodeList points = g.pointsOf(bend.edge);
         ListNode2 it = points.head;
         Point source = (Point) it.value;

         int remaining = bend.index;
         // Walks index steps, so it stops on the point at bend.index and source becomes the point
         // just before it. If the layout left fewer points, it becomes null and the bend is
         // skipped.
         while (it != null && remaining > 0) {
            if (remaining == 1) {
               source = (Point) it.value;
            }

            it = it.next;
            --remaining;
         }

         if (it != null) {
            Point target = (Point) it.value;
            Iterator iter = bend.offsets.iterator();

            while (iter.hasNext()) {
               double offset = ((Double) iter.next()).doubleValue();
               // Each fraction f places a point at source + f·(target − source). With source
               // (0,0), target (0,20) and f 0.5, the point is (0,10). Each point is inserted right
               // before target, so the offsets keep their stored order.
               points.insertBefore(new Point(source.x + offset
                     * (target.x - source.x), source.y + offset
                     * (target.y - source.y)), it);
            }

            g.setPoints(bend.edge, points);
         }
      }

   }

   // Turns the stored distances into fractions of the source-target distance.
   private static void finishBend(Point source, Point target, EdgeBend bend,
         List bends) {
      // When the span has zero length, the offsets stay raw distances, but the bend is still
      // recorded.
      if (!bend.offsets.isEmpty()) {
         double l;
         if ((l = source.distanceTo(target)) > 0.0D) {
            List newOffsets = new ArrayList();

            for (Iterator it = bend.offsets.iterator(); it.hasNext();) {
               double offset = ((Double) it.next()).doubleValue();
               newOffsets.add(new Double(offset / l));
            }

            bend.offsets = newOffsets;
         }

         bends.add(bend);
      }
   }
}
