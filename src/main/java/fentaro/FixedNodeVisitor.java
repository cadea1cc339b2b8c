package fentaro;

final class FixedNodeVisitor implements NodeCallback
{
    @Override
    public final boolean accepts(final Node2 node2) {
        // Has side effects: accepted groups are collected for hiding, and any rejection clears
        // allFixed.
        if (this.nodeFilter.getBoolean(node2)) {
            this.collectedNodes.add(node2);
            return true;
        }
        this.allFixed[0] = false;
        return false;
    }

    @Override
    public final void process(final Node2 node2) {
        // Edges ending inside the group are moved onto the group node itself, and the original end
        // is kept in savedTargets. The end point is read first and set again so it does not move.
        final EdgeCursor edgeCursor = this.graphView.getIncomingEdges(node2).a();
        while (edgeCursor.d()) {
            final Edge edge = edgeCursor.h();
            if (edge.f != node2) {
                this.owner.savedTargets.put(edge, edge.f);
                final Point targetPoint = this.graph.r(edge);
                this.graph.a(edge, edge.e, node2);
                this.graph.d(edge, targetPoint);
            }
            edgeCursor.b();
        }
        final EdgeCursor edgeCursor2 = this.graphView.getOutgoingEdges(node2).a();
        while (edgeCursor2.d()) {
            final Edge edge2 = edgeCursor2.h();
            if (edge2.e != node2) {
                this.owner.savedSources.put(edge2, edge2.e);
                final Point sourcePoint = this.graph.q(edge2);
                this.graph.a(edge2, node2, edge2.f);
                this.graph.c(edge2, sourcePoint);
            }
            edgeCursor2.b();
        }
        final NodeList descendants = this.graphView.getDescendants(node2);
        final Bounds2 nodesBounds = GraphLayoutUtils.nodesBounds(this.graph, descendants.a());
        // Offset of the descendants' bounds from the group node. For example, bounds at (110, 45)
        // with l = 100 and m = 40 give (10, 5).
        final Point point = new Point(nodesBounds.getX() - this.graph.l(node2), nodesBounds.getY() - this.graph.m(node2));
        this.owner.nodeOffsets.put(node2, point);
    }

    final FixedGroupLayoutStage owner;

    FixedNodeVisitor(final FixedGroupLayoutStage owner, final PropertyReader nodeFilter, final NodeList collectedNodes, final boolean[] allFixed, final AdjacencyIndex graphView, final LayoutGraph graph) {
        super();
        this.owner = owner;
        this.nodeFilter = nodeFilter;
        this.collectedNodes = collectedNodes;
        this.allFixed = allFixed;
        this.graphView = graphView;
        this.graph = graph;
    }

    final PropertyReader nodeFilter;
    final NodeList collectedNodes;
    final boolean[] allFixed;
    final AdjacencyIndex graphView;
    final LayoutGraph graph;
}
