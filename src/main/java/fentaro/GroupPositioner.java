/*
 * Callback that puts the contents of each fixed group back at their recorded offset after the
 * layout, using the same fixed-group test as the visitor that recorded them.
 */
package fentaro;

final class GroupPositioner implements NodeCallback
{
    @Override
    public final boolean accepts(final Node2 node2) {
        return this.nodeFilter.getBoolean(node2);
    }

    @Override
    public final void process(final Node2 node2) {
        final NodeList descendants = this.graphView.getDescendants(node2);
        final Point point = (Point)this.owner.nodeOffsets.get(node2);
        final Bounds2 nodesBounds = GraphLayoutUtils.nodesBounds(this.graph, descendants.nodes());
        // Shift = new group position + stored offset − current content bounds; for example, a
        // group now at (300, 200), offset (10, 30), bounds at (110, 80) shifts by (200, 150).
        // Requires an entry in nodeOffsets for every group accepted here.
        GraphLayoutUtils.shiftNodesWithEdges(this.graph, descendants.nodes(), this.graph.getX(node2) + point.x - nodesBounds.getX(), this.graph.getY(node2) + point.y - nodesBounds.getY());
    }

    final FixedGroupLayoutStage owner;

    GroupPositioner(final FixedGroupLayoutStage owner, final LayoutGraph graph, final AdjacencyIndex graphView) {
        super();
        this.owner = owner;
        this.graph = graph;
        this.graphView = graphView;
        // Falls back to accepting every group, matching the fallback used in prepareFixedGroups.
        final PropertyReader nodeFilter = graph.getDataProvider(FixedGroupLayoutStage.fixedGroupNodesKey);
        PropertyReader nodeFilter2;
        if (nodeFilter != null) {
            nodeFilter2 = nodeFilter;
        }
        else {
            nodeFilter2 = new AcceptAllMatcher(this);
        }
        this.nodeFilter = nodeFilter2;
    }

    private final PropertyReader nodeFilter;
    final LayoutGraph graph;
    final AdjacencyIndex graphView;
}
