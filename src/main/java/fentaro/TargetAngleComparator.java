/*
 * Sorts edges by the angle of their target's position around origin, largest first, as
 * ConflictDetector.angle measures it, with threshold as the point where the cycle starts.
 */
package fentaro;

import java.util.Comparator;

final class TargetAngleComparator implements Comparator {
  final Point origin;
  final double threshold;
  final ConflictDetector context;
  
  TargetAngleComparator(ConflictDetector owner, Point center_,
    double thres) {
    context = owner;
    origin = center_;
    threshold = thres;
  }
  
  @Override
  public final int compare(Object edge1,Object edge2) {
    // Positions are read from the detector on every comparison rather than cached, so they must
    // not change during a sort.
    Point p1 = context.positions.positionOf(((Edge)edge1).target);
    Point p2 = context.positions.positionOf(((Edge)edge2).target);
    double a1, a2;
    
    a1 = ConflictDetector.angle(origin, p1);
    // Angles below threshold are moved up one full turn, so threshold acts as the start of the
    // cycle. With threshold 1.0, an angle of 0.5 becomes about 6.78 and sorts before 2.0, since
    // the order is descending.
    if(a1 < threshold) a1 += 2* Math.PI;
    a2= ConflictDetector.angle(origin,p2);
    if(a2 < threshold) a2 += 2* Math.PI;
    
    if(a1 < a2) {
      return 1; // larger angles come first
    } else if(a1 > a2) {
      return -1;
    } else {
      return 0;
    }
  }

} // angleComparator
