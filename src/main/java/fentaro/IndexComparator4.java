/*
 * Comparator ordering edges by position in the given list, using two indexOf lookups per
 * comparison.
 */
package fentaro;

import java.util.Comparator;

final class IndexComparator4 implements Comparator
  {
  private EdgeList order;

  IndexComparator4(EdgeList order)
    {
    this.order = order;
    }

  public final int compare(Object o1, Object o2)
    {
    Edge e1 = (Edge)o1;
    Edge e2 = (Edge)o2;
    int i1 = order.indexOf(e1);
    int i2 = order.indexOf(e2);
    return Comparisons.compare(i1, i2);
    }
  }
