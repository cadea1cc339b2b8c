/*
 * Orders edges by target side, target group, source-node position, source side and source group.
 * This is the target-first comparator without its leading target-node position. The side and group
 * arrays are indexed by edge index, and positions by node index.
 */
package fentaro;

import java.util.Comparator;

final class EdgeOrderByTargetKeyComparator implements Comparator
{
    final ClassicLayerSequencer owner;
    
    EdgeOrderByTargetKeyComparator(final ClassicLayerSequencer owner) {
        this.owner = owner;
    }
    
    @Override
    public final int compare(final Object o, final Object o2) {
        final Edge edge = (Edge)o;
        final Edge edge2 = (Edge)o2;
        final int index;
        final int index2;
        final int compare;
        if ((compare = Comparisons.compare(this.owner.targetSide[index = edge.index()], this.owner.targetSide[index2 = edge2.index()])) != 0) {
            return compare;
        }
        // Group is compared only after the target sides turn out equal.
        final int targetRank = this.owner.targetGroup[index];
        final int targetRank2 = this.owner.targetGroup[index2];
        // Positive ranks come first, in ascending order.
        if (targetRank > 0) {
            if (targetRank2 > 0) {
                return Comparisons.compare(targetRank, targetRank2);
            }
            return -1;
        }
        else {
            if (targetRank2 > 0) {
                return 1;
            }
            // Source keys decide only when neither target group is positive; two equal positive
            // target groups return 0 immediately.
            final int compare2;
            if ((compare2 = Comparisons.compare(this.owner.positions[edge.source.index()], this.owner.positions[edge2.source.index()])) != 0) {
                return compare2;
            }
            final int compare3;
            if ((compare3 = Comparisons.compare(this.owner.sourceSide[index], this.owner.sourceSide[index2])) != 0) {
                return compare3;
            }
            final int sourceRank = this.owner.sourceGroup[index];
            final int sourceRank2 = this.owner.sourceGroup[index2];
            // Positive source groups come first in ascending order, and two non-positive groups
            // compare equal.
            if (sourceRank > 0) {
                if (sourceRank2 > 0) {
                    return Comparisons.compare(sourceRank, sourceRank2);
                }
                return -1;
            }
            else {
                if (sourceRank2 > 0) {
                    return 1;
                }
                return 0;
            }
        }
    }
}
