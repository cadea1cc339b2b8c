/*
 * Orders edges by one coordinate of their port offsets in the owner's graph. outgoing selects
 * source offsets, and false selects target offsets. primaryX selects x, and false selects y. The
 * arguments are read in swapped order, which makes the order descending.
 */
package fentaro;

import java.util.Comparator;

final class EdgeOffsetComparator implements Comparator
{
    boolean outgoing;
    boolean primaryX;
    final ClassicLayerSequencer owner;
    
    EdgeOffsetComparator(final ClassicLayerSequencer owner, final boolean outgoing, final boolean primaryX) {
        this.owner = owner;
        this.outgoing = outgoing;
        this.primaryX = primaryX;
    }
    
    // Sorts in descending order of the selected port offset coordinate.
    @Override
    public final int compare(final Object o, final Object o2) {
        // Binding o2 to edge and o to edge2 reverses the ascending result of Comparisons.compare;
        // for example, offsets 3 and 7 sort as 7 then 3.
        final Edge edge = (Edge)o2;
        final Edge edge2 = (Edge)o;
        if (this.outgoing) {
            if (this.primaryX) {
                return Comparisons.compare(this.owner.graph.getSourcePortOffset(edge).x, this.owner.graph.getSourcePortOffset(edge2).x);
            }
            return Comparisons.compare(this.owner.graph.getSourcePortOffset(edge).y, this.owner.graph.getSourcePortOffset(edge2).y);
        }
        else {
            if (this.primaryX) {
                return Comparisons.compare(this.owner.graph.getTargetPortOffset(edge).x, this.owner.graph.getTargetPortOffset(edge2).x);
            }
            return Comparisons.compare(this.owner.graph.getTargetPortOffset(edge).y, this.owner.graph.getTargetPortOffset(edge2).y);
        }
    }
}
