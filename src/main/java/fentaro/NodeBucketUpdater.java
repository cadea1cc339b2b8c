/*
 * Sorts nodes into the owner's layer lists as a graph traversal discovers them. Each node is
 * appended at its rank index, so every layer holds its nodes in discovery order.
 */
package fentaro;

final class NodeBucketUpdater extends GraphTraversal
{
    final ClassicLayerSequencer owner;
    
    NodeBucketUpdater(final ClassicLayerSequencer owner) {
        this.owner = owner;
    }
    
    @Override
    public final void onDiscover(final Node2 node2, final int n) {
        // The rank must lie within the bounds of the layers array; the second argument is ignored.
        this.owner.layers[this.owner.rank.getInt(node2)].append(node2);
    }
}
