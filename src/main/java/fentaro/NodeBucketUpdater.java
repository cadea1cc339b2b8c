package fentaro;

final class NodeBucketUpdater extends GraphTraversal
{
    final ClassicLayerSequencer owner;
    
    NodeBucketUpdater(final ClassicLayerSequencer owner) {
        this.owner = owner;
    }
    
    @Override
    protected final void onDiscover(final Node2 node2, final int n) {
        // Appends nodes in discovery order to the bucket chosen by their layer id.
        this.owner.layers[this.owner.layerIds.getInt(node2)].append(node2);
    }
}
