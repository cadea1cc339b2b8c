/*
 * Orders nodes ascending by the owner's keys entry at their node index. Unlike the edge weight
 * comparators, it compares the entries without first casting them to int.
 */
package fentaro;

import java.util.Comparator;

final class NodeWeightComparator implements Comparator
{
    final ClassicLayerSequencer owner;
    
    NodeWeightComparator(final ClassicLayerSequencer owner) {
        this.owner = owner;
    }
    
    @Override
    public final int compare(final Object o, final Object o2) {
        final Node2 node2 = (Node2)o;
        final Node2 node3 = (Node2)o2;
        return Comparisons.compare(this.owner.keys[node2.index()], this.owner.keys[node3.index()]);
    }
}
