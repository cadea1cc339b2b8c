/*
 * Orders a node's out edges by the value that the layouter stores in nodeAngles for each target,
 * which doLayout fills with subtree sizes. Values closer than compareTolerance count as equal, and
 * such ties fall back to comparing the children's total sector angles.
 */
package fentaro;

import java.util.Comparator;

final class ChildOrderComparator
    implements Sortable, Comparator {

    final RadialTreeLayouter layouter;

  ChildOrderComparator(RadialTreeLayouter layouter) {
      this.layouter = layouter;
  }

  @Override
  public int compare(Object o1, Object o2) {

        Node2 a = ((Edge)o1).target;
        Node2 b = ((Edge)o2).target;

        double angleA = layouter.nodeAngles.getDouble(a);
        double angleB = layouter.nodeAngles.getDouble(b);

        // With the tolerance of 1000, sizes 5000 and 5800 differ by only 800, so neither branch
        // applies and the total angles decide.
        if (angleA > (angleB + RadialTreeLayouter.compareTolerance)) {
            return 1;
        } else if ((angleA + RadialTreeLayouter.compareTolerance) < angleB) {
            return -1;
        } else {
            return Comparisons.compare(this.layouter.getNodeInfo(a).getTotalAngle(),
                    this.layouter.getNodeInfo(b).getTotalAngle());
        }
    }
}
