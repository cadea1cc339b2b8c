/*
 * Orders edges ascending by the double that the owner's metric store holds for each, with equal
 * values comparing as 0.
 */
package fentaro;

import java.util.Comparator;

final class MetricComparator implements Comparator {
  
  final BoundedRadialLayouter owner; 
  
  MetricComparator(BoundedRadialLayouter owner_) {
    owner = owner_;
  }
  
  @Override
  public final int compare(Object edge1, Object edge2) {
    double v1 = owner.metric.getDouble(edge1);
    double v2 = owner.metric.getDouble(edge2);

    if(v1 >v2) return 1;
    if(v1 < v2) return -1;
    return 0;
  }
  
}
