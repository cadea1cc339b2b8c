/*
 * Orders nodes by rank from a node-indexed array whose negative entries are decoded before
 * comparing.
 */
package fentaro;

import java.util.Comparator;

final class RankIndexComparator implements Comparator {
  final int[] ranks;

  RankIndexComparator(int[] ranks) {
    super();
    this.ranks = ranks;
  }

  @Override
  public final int compare(Object first, Object second) {
    int firstRank = this.ranks[((Node2)first).getIndex()];
    int secondRank = this.ranks[((Node2)second).getIndex()];
    // negative entries hold the rank as -(rank + 1)
    if (firstRank < 0) {
      firstRank = -(firstRank + 1);
    }

    if (secondRank < 0) {
      secondRank = -(secondRank + 1);
    }

    return Comparisons.compare(firstRank, secondRank);
  }
}
