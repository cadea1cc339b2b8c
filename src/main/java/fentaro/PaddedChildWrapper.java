/*
 * Wraps a child Filter and gives it padded node shapes: before the child routes, each node becomes
 * a square around its center, and afterwards the saved width and height are put back around
 * wherever the child left the center. The padding comes from the owning CircularLayouter. Without
 * a child nothing is changed and routeAndCheck returns true.
 */
package fentaro;

final class PaddedChildWrapper implements Filter {
    private Filter child;
    final CircularLayouter owner;

    private PaddedChildWrapper(CircularLayouter owner) {
        this.owner = owner;
    }

    @Override
    public final boolean routeAndCheck(LayoutGraph graph) {
        if (child != null && !child.routeAndCheck(graph)) {
            return false;
        }
        return true;
    }

    /**
     * Enlarges every node to a square around its center while the child
     * runs, then restores the original sizes around the new centers.
     */
    @Override
    public final void routeGroupBorders(LayoutGraph graph) {
        Filter next = this.child;
        if (next != null) {
            // Two slots per node, width at 2 × index and height at 2 × index + 1, so node indices
            // must lie in 0 to count - 1, and the child must keep the same nodes and indices for
            // the restore loop.
            double[] size = new double[graph.nodes.count * 2];
            for (NodeCursor it = graph.nodes.cursor(); it.hasNext();) {
                int pos = it.current().index() << 1;
                Bounds4 b = graph.bounds((Object) it.current());
                size[pos++] = b.width();
                size[pos] = b.height();
                double factor = 2.5D;
                double margin = owner.padding;
                double width = b.width();
                double height = b.height();
                // The side is the node's diagonal plus 2.5 times the padding; e.g. 30 × 40 with
                // padding 4 gives 50 + 10 = 60.
                double diameter = Math.sqrt(width * width + height * height)
                        + margin * factor;
                double x = b.x() + b.width() * 0.5D;
                double y = b.y() + b.height() * 0.5D;
                b.setSize(diameter, diameter);
                b.setLocation(x - diameter * 0.5D, y - diameter * 0.5D);
                it.advance();
            }
            next.routeGroupBorders(graph);
            for (NodeCursor it = graph.nodes.cursor(); it.hasNext();) {
                int pos = it.current().index() << 1;
                Bounds4 b2 = graph.bounds((Object) it.current());
                double x = b2.x() + b2.width() * 0.5D;
                double y = b2.y() + b2.height() * 0.5D;
                b2.setSize(size[pos], size[pos + 1]);
                b2.setLocation(x - size[pos] * 0.5D, y - size[pos + 1]
                        * 0.5D);
                it.advance();
            }
        }
    }

    @Override
    public final Filter getFilter() {
        return this.child;
    }

    @Override
    public final void setFilter(Filter filter) {
        this.child = filter;
    }

    /**
     * The marker argument is ignored.
     */
    PaddedChildWrapper(CircularLayouter paddingStage, byte marker) {
        this(paddingStage);
    }
}
