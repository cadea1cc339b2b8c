/*
 * Orders edges ascending by the integer the owner's metric yields for each; equal values return 0.
 */
package fentaro;

import java.util.Comparator;

final class DegreeComparator implements Comparator {
  final MetricHolder owner;

  DegreeComparator(MetricHolder h) {
    owner = h;
  }

  @Override
  public final int compare(Object rawA, Object rawB) {
    Edge a = (Edge) rawA;
    Edge b = (Edge) rawB;
    int da = owner.metric.degree(a);
    int db = owner.metric.degree(b);
    if (da > db) {
      return 1;
    } else {
      return da < db ? -1 : 0;
    }
  }
}
