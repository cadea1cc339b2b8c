/*
 * Orders event points by x, then yLow, then yHigh, each compared with Comparisons.compare; the
 * first nonzero result decides.
 */
package fentaro;

import java.util.Comparator;

final class KeyComparator2 implements Comparator
{
  @Override
  public final int compare(Object a, Object b)
  {
    int result = Comparisons.compare(((EventPoint)a).x, ((EventPoint)b).x);
    if(result != 0) {
      return result;
    }
    result = Comparisons.compare(((EventPoint)a).yLow, ((EventPoint)b).yLow);
    if(result != 0) {
      return result;
    }
    return Comparisons.compare(((EventPoint)a).yHigh, ((EventPoint)b).yHigh);
  }
}
