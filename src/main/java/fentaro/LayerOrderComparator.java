/*
 * Comparator that orders items first by a sort key and then by the integer index that indices
 * gives each item. The key is the order of the item's route when routes yields a RouteInfo for it,
 * and otherwise fallbackOrder at the item's index.
 */
package fentaro;

import java.util.Comparator;

final class LayerOrderComparator implements Comparator {
   private PropertyReader routes;

   private PropertyReader indices;

   private int[] fallbackOrder;

   LayerOrderComparator(PropertyReader routeList,
        PropertyReader layerNumbers, int[] sequence) {
      routes = routeList;
      indices = layerNumbers;
      fallbackOrder = sequence;
   }

   @Override
   public final int compare(Object lhs, Object rhs) {
      int index1 = indices.getInt(lhs);
      int index2 = indices.getInt(rhs);

      RouteInfo info1 = (RouteInfo) routes.getValue(lhs);
      RouteInfo info2 = (RouteInfo) routes.getValue(rhs);

      // Without route info, the item's index must lie inside fallbackOrder or the array lookup
      // throws; items that have a route never touch the array.
      int look;
      if ((look = Comparisons.compare(
             info1 != null ? info1.getRoute().order : fallbackOrder[index1],
             info2 != null ? info2.getRoute().order : fallbackOrder[index2])) != 0) {
         return look;
      }

      return Comparisons.compare(index1, index2);
   }
}
