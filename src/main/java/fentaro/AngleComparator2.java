/*
 * Orders nodes by the polar angle atan2(y, x) of their coordinates in the owner's layout graph,
 * ascending from -π to π; for example (0, 1) gives π/2, and ties return 0.
 */
package fentaro;

import java.util.Comparator;

final class AngleComparator2 implements Comparator {
  final CompactLayout owner;

  AngleComparator2(CompactLayout layout) {
    owner = layout;
  }

  @Override
  public final int compare(Object rawA, Object rawB) {
    Node2 first = (Node2) rawA;
    Node2 second = (Node2) rawB;
    double a = Math.atan2(owner.layoutGraph.getY(first), owner.layoutGraph.getX(first));
    double b = Math.atan2(owner.layoutGraph.getY(second), owner.layoutGraph.getX(second));
    if (a < b) {
      return -1;
    } else {
      return a > b ? 1 : 0;
    }
  }
}
