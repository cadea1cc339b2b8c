/*
 * Pulls nodes that lie outside an axis-aligned ellipse back onto its border along the line to the
 * centre; nodes inside and all z coordinates are left as they are.
 */
package fentaro;

/**
 * Final stage of an elliptical cage: moves each node outside the ellipse onto its border, toward
 * the centre.
 */
final class EllipticalCompactor implements Updater {
    private final double centerX;
    private final double centerY;
    private final double radiusX;
    private final double radiusY;

    EllipticalCompactor(final double centerX, final double centerY, final double radiusX, final double radiusY) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.radiusX = radiusX;
        this.radiusY = radiusY;
    }

    @Override
    public final void apply(final SolverContext context, final LayoutMetrics state) {
        // A radius of zero or less would make the scale below undefined, so the step then does
        // nothing.
        if (this.radiusX <= 0 || this.radiusY <= 0) {
            return;
        }
        for (NodeCursor nc = state.graph.nodes(); nc.hasCurrent(); nc.advance()) {
            final Vertex2 v = state.getVertexData(nc.current());
            final double dx = v.position.getX() - this.centerX;
            final double dy = v.position.getY() - this.centerY;
            // e is the node's distance measured in ellipse radii, and dividing the offset by it
            // lands the node on the border. Example: radii 10 and 5 with offset (20, 0) give e = 2
            // and the new offset (10, 0).
            final double e = Math.sqrt(dx * dx / (this.radiusX * this.radiusX) + dy * dy / (this.radiusY * this.radiusY));
            if (e > 1) {
                v.moveTo(this.centerX + dx / e, this.centerY + dy / e, v.position.getZ());
            }
        }
    }
}
