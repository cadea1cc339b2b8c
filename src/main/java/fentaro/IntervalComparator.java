package fentaro;

import java.util.Comparator;

/** Used to sort intervals.
 */
final class IntervalComparator implements Comparator
{

  public static final boolean ASCENDING = true;
  public static final boolean DESCENDING = false;

  /**
   * true orders by low ascending, false by high descending.
   */
  private boolean ascending;

  /** @param ascending true to sort by ascending low bound, false to sort
   *  by descending high bound.
   */
  public
  IntervalComparator(boolean ascending)
  {
    super();
    this.ascending = ascending;
  }

  /** Sorts either by ascending low bound or by descending high bound as
   *  the primary key, and by the kind of the intervals as the secondary key.
   *  @param l the left interval object.
   *  @param r the right interval object.
   *  @return  -1 if the left sorts before the right, +1 if it sorts after
   *           the right, and 0 otherwise.
   */
  @Override
  public
  final
  int
  compare(Object l, Object r)
  {
    final double
    lh = ((Interval2)l).high,
    rh = ((Interval2)r).high,
    ll = ((Interval2)l).low,
    rl = ((Interval2)r).low;

    final int
    lt = ((Interval2)l).kind,
    rt = ((Interval2)r).kind;

    if (this.ascending) {
      // Ties on low put the smaller kind first, so a bare interval (kind -1) precedes one with a
      // payload (kind 0).
      if (ll < rl)
        return -1;
      else
      if (ll > rl)
        return 1;
      else
      if (lt < rt)
        return -1;
      else
      if (lt > rt)
        return 1;
      else
        return 0;
    } else {
      // Descending mode also reverses the tie break: on equal high, the larger kind comes first.
      if (lh > rh)
        return -1;
      else
      if (lh < rh)
        return 1;
      else
      if (lt < rt)
        return 1;
      else
      if (lt > rt)
        return -1;
      else
        return 0;
    }

  }

}
