/*
 * Runs the wrapped filter, then, only when the owner allows the tree layout, records the absolute
 * source point of each out edge of each node in an edge map that getPosition reads back.
 */
package fentaro;

final class EdgeBendRecorder extends AbstractDelegatingFilter {

    EdgeBendRecorder(GenealogyLayouter owner1, Filter filter) {
        super(filter);
        positions = Containers.newFlagMap();
        owner = owner1;
    }

    @Override
    public final boolean accept(LayoutGraph graph) {
        return true;
    }

    public final Point getPosition(Edge edge) {
        return (Point) positions.get(edge);
    }

    @Override
    public final void apply(LayoutGraph graph) {
        getFilter().apply(graph);
        if (owner.canUseTreeLayout()) {
            for (NodeIterator nodes = graph.nodes(); nodes.hasNext();) {
                Node2 node = nodes.current();
                for (EdgeCursor edges = node.outEdges(); edges.hasNext();) {
                    Edge edge = edges.current();
                    // The point is taken after the wrapped filter has run, so it reflects that
                    // pass; FamilyTreeAligner compares these x values with node positions it reads
                    // later.
                    positions.put(edge, graph.getSourcePointAbs(edge));
                    edges.advance();
                }

                nodes.advance();
            }

        }
    }

    private PropertyStore positions;
    final GenealogyLayouter owner;

}
