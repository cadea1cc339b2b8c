/*
 * Orders objects by their double value in the owner's costs store, read at each comparison so
 * current costs apply.
 */
package fentaro;

import java.util.Comparator;

final class DistanceComparator implements Comparator {

  final KShortestPaths owner;

  DistanceComparator(KShortestPaths kshortestpathsobj1) { this.owner = kshortestpathsobj1;  }

  @Override
  public final int compare(Object obj1, Object obj2) {
    return Comparisons.compare(owner.costs.getDouble(obj1), owner.costs.getDouble(obj2));
  }
}
