/*
 * Orders out-edges ascending by the total angle that the radial layouter records for each edge's
 * target node.
 */
package fentaro;

import java.util.Comparator;

final class ExtentComparator implements Comparator {
    final RadialTreeLayouter metrics;

    ExtentComparator(RadialTreeLayouter layouter) {
        metrics = layouter;
    }

    @Override
    public final int compare(Object first, Object second) {
        Node2 firstTarget = ((Edge) first).target;
        Node2 secondTarget = ((Edge) second).target;
        return Comparisons.compare(metrics.getNodeInfo(firstTarget).getTotalAngle(), metrics.getNodeInfo(secondTarget).getTotalAngle());
    }
}
