/*
 * Holds one run of collinear points removed from an edge: the index in the point list where they
 * belong, and their offsets. The offsets start as distances from the run's first point and can
 * later be replaced by fractions of the run's length.
 */
package fentaro;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class EdgeBend {
   Edge edge;
   /**
    * Position of the point before which the removed points are re-inserted. The point at index − 1
    * is the start of the segment.
    */
   int index;
   /**
    * Holds Double values in the order the points were removed.
    */
   List offsets = new ArrayList();

   public EdgeBend(Edge edge, int index) {
      this.edge = edge;
      this.index = index;
   }

   private boolean hasNoOffsets() {
      return this.offsets.isEmpty();
   }

   /**
    * Divides every offset by the source-to-target distance. At zero distance the offsets are left
    * unchanged.
    */
   private void normalizeOffsets(Point source, Point target) {
      double l;
      if ((l = source.distanceTo(target)) > 0.0D) {
         List newOffsets = new ArrayList();

         double offset;
         for (Iterator it = this.offsets.iterator(); it.hasNext(); newOffsets
               .add(new Double(offset / l))) {
            offset = ((Double) it.next()).doubleValue();
         }

         this.offsets = newOffsets;
      }

   }
}
