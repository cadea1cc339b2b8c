/*
 * Orders Segment3 values for the ranking sweep. Segments are grouped first by classify against the
 * owner's midCoord, then ordered inside a group by how their x ranges nest or shift. If no rule
 * applies, they fall back to start x and then end x.
 */
package fentaro;

import java.util.Comparator;

final class SegmentComparator implements Sortable, Comparator {
   final SegmentRanker owner;

   private SegmentComparator(SegmentRanker owner) {
      this.owner = owner;
   }

   @Override
   public final int compare(Object o1, Object o2) {
      Segment3 s1 = (Segment3)o1;
      Segment3 s2 = (Segment3)o2;
      byte group1 = s1.classify(this.owner.midCoord);
      byte group2 = s2.classify(this.owner.midCoord);
      if (group1 != group2) {
         // A segment with both ends low comes before one with both ends high, and mixed groups sit
         // in between.
         return Comparisons.compare(group1, group2);
      } else {
         switch(group1) {
         // Both ends low: a range nested strictly inside another comes first, and disjoint ranges
         // go left to right. Overlaps that neither nest nor separate fall to the tie-break below.
         case 0:
            if (s1.start.x > s2.start.x && s1.end.x < s2.end.x) {
               return -1;
            }

            if (s2.start.x > s1.start.x && s2.end.x < s1.end.x) {
               return 1;
            }

            if (s1.end.x < s2.start.x) {
               return -1;
            }

            if (s2.end.x < s1.start.x) {
               return 1;
            }
            break;
         // Start low, end high: a range shifted right at both ends comes first. If one contains
         // the other, the smaller start comes first. With equal ends, the larger start comes
         // first; with equal starts, the larger end comes first.
         case 1:
            if (s1.start.x > s2.start.x && s1.end.x > s2.end.x) {
               return -1;
            }

            if (s2.start.x > s1.start.x && s2.end.x > s1.end.x) {
               return 1;
            }

            if (s1.start.x != s2.start.x) {
               if (s1.end.x != s2.end.x) {
                  return s1.start.x <= s2.start.x?-1:1;
               } else if (s1.start.x > s2.start.x) {
                  return -1;
               } else {
                  return 1;
               }
            }

            if (s1.end.x > s2.end.x) {
               return -1;
            }

            return s1.end.x < s2.end.x ? 1 : 0;
         // Mirror of group 1: a range shifted left comes first. On containment the larger start
         // comes first. With equal ends the smaller start comes first, and with equal starts the
         // smaller end comes first.
         case 2:
            if (s1.start.x < s2.start.x && s1.end.x < s2.end.x) {
               return -1;
            }

            if (s2.start.x < s1.start.x && s2.end.x < s1.end.x) {
               return 1;
            }

            if (s1.start.x != s2.start.x) {
               if (s1.end.x != s2.end.x) {
                  return s1.start.x >= s2.start.x?-1:1;
               } else if (s1.start.x < s2.start.x) {
                  return -1;
               } else {
                  return 1;
               }
            }

            if (s1.end.x < s2.end.x) {
               return -1;
            }

            return s1.end.x > s2.end.x ? 1 : 0;
         // Both ends high: the enclosing range comes first, the reverse of group 0, and disjoint
         // ranges go left to right.
         case 3:
            if (s1.start.x < s2.start.x && s1.end.x > s2.end.x) {
               return -1;
            }

            if (s2.start.x < s1.start.x && s2.end.x > s1.end.x) {
               return 1;
            }

            if (s1.end.x < s2.start.x) {
               return -1;
            }

            if (s2.end.x < s1.start.x) {
               return 1;
            }
         }

         // Only groups 0 and 3 reach this point, when their ranges overlap without nesting.
         int c;
         if ((c = Comparisons.compare(s1.start.x, s2.start.x)) == 0) {
            int c2;
            if ((c2 = Comparisons.compare(s1.end.x, s2.end.x)) == 0) {
               return -Comparisons.compare(s1.start.x, s2.start.x);
            }
            return c2;
         }
         return c;
      }
   }

   /**
    * The tag argument is not read.
    */
   SegmentComparator(SegmentRanker owner, byte tag) {
      this(owner);
   }
}
