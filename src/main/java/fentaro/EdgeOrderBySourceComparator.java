/*
 * Orders edges lexicographically by source-node position, source side and source group, then by
 * target-node position, target side and target group. Positions are read from the owner's
 * positions array by node index, and sides and groups by edge index.
 */
package fentaro;

import java.util.Comparator;

final class EdgeOrderBySourceComparator implements Comparator
{
    final ClassicLayerSequencer owner;
    
    EdgeOrderBySourceComparator(final ClassicLayerSequencer owner) {
        this.owner = owner;
    }
    
    @Override
    public final int compare(final Object o, final Object o2) {
        final Edge edge = (Edge)o;
        final Edge edge2 = (Edge)o2;
        final int compare;
        if ((compare = Comparisons.compare(this.owner.positions[edge.source.index()], this.owner.positions[edge2.source.index()])) != 0) {
            return compare;
        }
        final int index;
        final int index2;
        final int compare2;
        if ((compare2 = Comparisons.compare(this.owner.sourceSide[index = edge.index()], this.owner.sourceSide[index2 = edge2.index()])) != 0) {
            return compare2;
        }
        final int sourceRank = this.owner.sourceGroup[index];
        final int sourceRank2 = this.owner.sourceGroup[index2];
        // Positive groups sort ascending and ahead of any non-positive group. For example, groups
        // 2 and 5 give -1, and 3 and 0 give -1. When both are positive, the result is final even
        // if they are equal, and the target keys are then never compared.
        if (sourceRank > 0) {
            if (sourceRank2 > 0) {
                return Comparisons.compare(sourceRank, sourceRank2);
            }
            return -1;
        }
        else {
            // Target keys are reached only when neither source group is positive, for example
            // groups 0 and -1.
            if (sourceRank2 > 0) {
                return 1;
            }
            final int compare3;
            if ((compare3 = Comparisons.compare(this.owner.positions[edge.target.index()], this.owner.positions[edge2.target.index()])) != 0) {
                return compare3;
            }
            final int compare4;
            if ((compare4 = Comparisons.compare(this.owner.targetSide[index], this.owner.targetSide[index2])) != 0) {
                return compare4;
            }
            final int targetRank = this.owner.targetGroup[index];
            final int targetRank2 = this.owner.targetGroup[index2];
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
                // Edges that tie on every target key, with no positive target group, compare
                // equal.
                return 0;
            }
        }
    }
}
