/*
 * Callback for the top-down group walk in FixedGroupLayoutStage. It selects fixed groups and
 * prepares each one to be laid out as a single node: it redirects the edges that cross into its
 * contents onto the group and records where those contents sit relative to the group.
 */
package fentaro;

final class FixedNodeVisitor implements NodeCallback
{
    @Override
    public final boolean accepts(final Node2 node2) {
        // Side effects: accepted groups are collected for hiding, and any rejection clears the
        // shared all-fixed flag.
        if (this.nodeFilter.getBoolean(node2)) {
            this.collectedNodes.add(node2);
            return true;
        }
        this.allFixed[0] = false;
        return false;
    }

    @Override
    public final void process(final Node2 node2) {
        // Incoming edges of the group as the AdjacencyIndex reports them; an edge already ending
        // on the group itself is left alone.
        final EdgeCursor edgeCursor = this.graphView.getIncomingEdges(node2).edges();
        while (edgeCursor.ok()) {
            final Edge edge = edgeCursor.edge();
            if (edge.target != node2) {
                this.owner.savedTargets.put(edge, edge.target);
                final Point targetPoint = this.graph.getTargetPoint(edge);
                // The original target is saved first and the end point is written back afterwards,
                // so that restoreFixedGroups can undo the redirect with the geometry intact.
                this.graph.changeEdge(edge, edge.source, node2);
                this.graph.setTargetPoint(edge, targetPoint);
            }
            edgeCursor.next();
        }
        final EdgeCursor edgeCursor2 = this.graphView.getOutgoingEdges(node2).edges();
        while (edgeCursor2.ok()) {
            final Edge edge2 = edgeCursor2.edge();
            if (edge2.source != node2) {
                this.owner.savedSources.put(edge2, edge2.source);
                final Point sourcePoint = this.graph.getSourcePoint(edge2);
                this.graph.changeEdge(edge2, node2, edge2.target);
                this.graph.setSourcePoint(edge2, sourcePoint);
            }
            edgeCursor2.next();
        }
        final NodeList descendants = this.graphView.getDescendants(node2);
        final Bounds2 nodesBounds = GraphLayoutUtils.nodesBounds(this.graph, descendants.nodes());
        // Offset of the descendants' bounding box from the group's position; for example, a group
        // at (100, 50) with contents starting at (110, 80) stores (10, 30).
        final Point point = new Point(nodesBounds.getX() - this.graph.getX(node2), nodesBounds.getY() - this.graph.getY(node2));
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
