/*
 * Fits all node positions into a box before the layout runs. It measures their bounding range,
 * picks one scale factor that is at most 1, and recentres the nodes on the box centre, keeping
 * each node's z.
 */
package fentaro;

/**
 * Initial stage of a cage: moves the nodes, and shrinks their spread toward its centre where it is
 * larger, so that they start inside the rectangle.
 */
final class RectangleUpdater implements Updater {
    private final Rectangle3 box;

    RectangleUpdater(final Rectangle3 box) {
        this.box = box;
    }

    @Override
    public final void apply(final SolverContext context, final LayoutMetrics state) {
        double minX = Double.MAX_VALUE;
        double minY = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE;
        double maxY = -Double.MAX_VALUE;
        for (NodeCursor nc = state.graph.nodes(); nc.hasCurrent(); nc.advance()) {
            final Vector3 p = state.getVertexData(nc.current()).position;
            minX = Math.min(minX, p.getX());
            minY = Math.min(minY, p.getY());
            maxX = Math.max(maxX, p.getX());
            maxY = Math.max(maxY, p.getY());
        }
        // The bounds stay at their starting extremes only when the graph has no nodes, so there is
        // nothing to move.
        if (minX > maxX) {
            return;
        }
        // One factor for both axes keeps the aspect ratio: a spread of 200 by 50 in a 100 by 100
        // box gives 0.5, from the width only.
        double scale = 1;
        if (maxX - minX > this.box.width) {
            scale = this.box.width / (maxX - minX);
        }
        if (maxY - minY > this.box.height) {
            scale = Math.min(scale, this.box.height / (maxY - minY));
        }
        final double cx = (minX + maxX) / 2;
        final double cy = (minY + maxY) / 2;
        final double tx = this.box.x + this.box.width / 2;
        final double ty = this.box.y + this.box.height / 2;
        // With box x 0 and width 100, a node at x = 200 with cx = 100 lands at 50 + 100 * 0.5 =
        // 100, the box's right edge.
        for (NodeCursor nc = state.graph.nodes(); nc.hasCurrent(); nc.advance()) {
            final Vertex2 v = state.getVertexData(nc.current());
            v.moveTo(tx + (v.position.getX() - cx) * scale, ty + (v.position.getY() - cy) * scale, v.position.getZ());
        }
    }
}
