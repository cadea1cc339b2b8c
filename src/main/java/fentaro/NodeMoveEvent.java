/*
 * Event describing one layout node's move, carrying the node and its start and end coordinates in
 * all three axes. The layout metrics serve as both the event source and the stored layout.
 */
package fentaro;

import java.util.EventObject;

public final class NodeMoveEvent extends EventObject
{
    private final LayoutGraphView layout;
    /**
     * Node and coordinates are package-visible so NodeMovedListener can read them directly to
     * relocate the node in the grid.
     */
    final LayoutNode2 node;
    final double startX;
    final double startY;
    final double startZ;
    final double endX;
    final double endY;
    final double endZ;
    
    public NodeMoveEvent(final LayoutMetrics layoutMetrics, final LayoutNode2 node, final double startX, final double startY, final double startZ, final double endX, final double endY, final double endZ) {
        super(layoutMetrics);
        this.layout = layoutMetrics;
        this.node = node;
        this.startX = startX;
        this.startY = startY;
        this.startZ = startZ;
        this.endX = endX;
        this.endY = endY;
        this.endZ = endZ;
    }
    
    private LayoutGraphView getLayout() {
        return this.layout;
    }
    
    private LayoutNode2 getNode() {
        return this.node;
    }
    
    private double getEndX() {
        return this.endX;
    }
    
    private double getEndY() {
        return this.endY;
    }
    
    private double getEndZ() {
        return this.endZ;
    }
    
    private double getStartX() {
        return this.startX;
    }
    
    private double getStartY() {
        return this.startY;
    }
    
    private double getStartZ() {
        return this.startZ;
    }
}
