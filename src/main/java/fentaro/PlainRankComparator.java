/*
 * Orders nodes by the int stored at each node's index in the given array; every compared node's
 * index must lie inside it.
 */
package fentaro;

import java.util.Comparator;

final class PlainRankComparator implements Comparator {
  final int[] ranks;

  PlainRankComparator(int[] ranks) {
    super();
    this.ranks = ranks;
  }

  @Override
  public final int compare(Object first, Object second) {
    return Comparisons.compare(this.ranks[((Node2)first).getIndex()],
                               this.ranks[((Node2)second).getIndex()]);
  }
}
