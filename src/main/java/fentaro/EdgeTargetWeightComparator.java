/*
 * Orders edges by the owner's keys entry at each edge's target-node index. Each entry is cast to
 * int before comparing, so keys that truncate to the same int tie.
 */
package fentaro;

import java.util.Comparator;

final class EdgeTargetWeightComparator implements Comparator
{
    final ClassicLayerSequencer owner;
    
    EdgeTargetWeightComparator(final ClassicLayerSequencer owner) {
        this.owner = owner;
    }
    
    @Override
    public final int compare(final Object o, final Object o2) {
        final Edge edge = (Edge)o;
        final Edge edge2 = (Edge)o2;
        return Comparisons.compare((int)this.owner.keys[edge.target.index()], (int)this.owner.keys[edge2.target.index()]);
    }
}
