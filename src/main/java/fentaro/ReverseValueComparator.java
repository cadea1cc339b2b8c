/*
 * Sorts items in descending order of the int that reader returns for each item.
 */
package fentaro;

import java.util.Comparator;

final class ReverseValueComparator implements Comparator {
   private PropertyReader reader;

   ReverseValueComparator(PropertyReader fairness) {
      reader = fairness;
   }

   @Override
   public final int compare(Object lhs, Object rhs) {
      int r1 = reader.getInt(lhs);
      int r2 = reader.getInt(rhs);

      // Example: values 7 and 3 give -1, so 7 sorts first; explicit tests avoid the overflow that
      // subtracting extreme values would cause.
      if (r1 > r2) {
         return -1;
      }

      if (r1 < r2) {
         return 1;
      }
      return 0;
   }
}
