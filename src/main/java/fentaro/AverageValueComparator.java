/*
 * Breaks ties of node-order comparators: objects whose fallback result is zero are ranked by the
 * mean weight of the PortSide values the reader returns for them, scaled by 100.
 */
package fentaro;

import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;

// orders by the fallback first, then by the average weight of the collections read from the source
final class AverageValueComparator implements Sortable, Comparator {
   /**
    * Maps each compared object to a collection of PortSide values; when it is null, every tie left
    * by the fallback stays 0.
    */
   private final PropertyReader source;
   private final Comparator fallback;
   private final byte mode;
   private final int depth;

   AverageValueComparator(PropertyReader source, Comparator fallback, byte mode, int depth) {
      this.source = source;
      this.fallback = fallback;
      this.depth = depth;
      this.mode = mode;
   }

   @Override
   public final int compare(Object first, Object second) {
      // A non-zero fallback result always wins and is computed a second time to be returned.
      if (this.fallback != null && this.fallback.compare(first, second) != 0) {
         return this.fallback.compare(first, second);
      } else if (this.source == null) {
         return 0;
      } else {
         Collection firstValues = (Collection)this.source.get(first);
         Collection secondValues = (Collection)this.source.get(second);
         if (firstValues == null && secondValues == null) {
            return 0;
         } else if (firstValues == null) {
            return -1;
         } else if (secondValues == null) {
            return 1;
         } else {
            double firstSum = 0.0D;

            PortSide side;
            for(Iterator sideIterator = firstValues.iterator(); sideIterator.hasNext(); firstSum += side.weight(this.mode, this.depth)) {
               side = (PortSide)sideIterator.next();
            }

            // An empty collection gives 0/0, which is NaN, and casting NaN to int yields 0, so it
            // ties with anything.
            double firstAverage = firstSum / (double)firstValues.size();
            double secondSum = 0.0D;

            PortSide otherSide;
            for(Iterator otherIterator = secondValues.iterator(); otherIterator.hasNext(); secondSum += otherSide.weight(this.mode, this.depth)) {
               otherSide = (PortSide)otherIterator.next();
            }

            // The cast truncates: averages of 1.25 and 1.0 give 25, but any gap under 0.01 becomes
            // 0 and counts as equal.
            return (int)(100.0D * (firstAverage - secondSum / (double)secondValues.size()));
         }
      }
   }
}
