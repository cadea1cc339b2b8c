/*
 * Keeps the feature's grid in step with node moves. It removes the node at the event's start
 * coordinates and then re-adds it at the end coordinates. It relies on setup having created the
 * grid before any event arrives.
 */
package fentaro;

final class NodeMovedListener implements NodeMoveListener
{
    final GridSetupListener owner;
    
    NodeMovedListener(final GridSetupListener owner) {
        this.owner = owner;
    }
    
    @Override
    public final void onNodeMoved(final NodeMoveEvent nodeMoveEvent) {
        this.owner.feature.grid.removeNodeAt(nodeMoveEvent.node.getGraphNode(), nodeMoveEvent.startX, nodeMoveEvent.startY, nodeMoveEvent.startZ);
        this.owner.feature.grid.addNodeAt(nodeMoveEvent.node.getGraphNode(), nodeMoveEvent.endX, nodeMoveEvent.endY, nodeMoveEvent.endZ);
    }
}
