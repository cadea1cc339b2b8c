/*
 * Weight function for the grid that returns a node's layout weight, or 0 when the layout metrics
 * hold no layout for that node.
 */
package fentaro;

final class NodeWeightProvider implements WeightFunction
{
    final LayoutMetrics layout;
    final GridSetupListener owner;
    
    NodeWeightProvider(final GridSetupListener owner, final LayoutMetrics layout) {
        this.owner = owner;
        this.layout = layout;
    }
    
    @Override
    public final double getWeight(final Node2 node2) {
        final LayoutNode2 nodeLayout = this.layout.getNodeLayout(node2);
        if (nodeLayout == null) {
            return 0.0;
        }
        return nodeLayout.getWeight();
    }
}
