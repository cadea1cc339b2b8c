package fentaro;

import java.util.Comparator;

/**
 * Compares two objects based on the coordinates associated to a object. Needs a
 * map and a flag that indicates if nodes are sorted in descending order.
 */
final class CoordinateComparator3 implements Comparator {
  // associates the values with each object
  private NodeMap map;

  // whether sorting order is descending
  private boolean descOrder;

  CoordinateComparator3(NodeMap coords, boolean descending) {
      this.map = coords;
      this.descOrder = descending;
  }

  @Override
  public final int compare(Object one, Object two) {		
      double a = map.getDouble(one);
      double b = map.getDouble(two);
      // Equal values compare as 0. The descending flag only flips the sign of unequal results.
      return (a < b) ? (descOrder ? 1 : -1) : (a > b ? (descOrder ? -1 : 1) : 0);
  }
}
