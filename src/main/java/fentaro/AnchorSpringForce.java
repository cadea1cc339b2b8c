/*
 * Computes for one node a pull back toward center once it lies outside the ellipse.
 */
package fentaro;

/**
 * Keeps nodes inside an ellipse: a node outside it is pulled back toward the centre, by how far it
 * is out in units of margin.
 */
public final class AnchorSpringForce implements Force {
    public DefaultVector3 center;
    public double halfWidth;
    public double halfHeight;
    public double margin;

    public AnchorSpringForce() {
        this.center = new DefaultVector3();
        this.margin = 1;
    }

    @Override
    public final Vector3 apply(final LayoutNode2 node, final SolverContext context, final MutableVector3 result) {
        // A degenerate ellipse or a non-positive margin disables the force, and result is returned
        // as passed in.
        if (this.halfWidth <= 0 || this.halfHeight <= 0 || this.margin <= 0) {
            return result;
        }
        final Vector3 p = node.getPosition();
        final double dx = p.getX() - this.center.getX();
        final double dy = p.getY() - this.center.getY();
        // e is the ellipse norm: 1 on the boundary, 2 at twice the half axes.
        final double e = Math.sqrt(dx * dx / (this.halfWidth * this.halfWidth) + dy * dy / (this.halfHeight * this.halfHeight));
        if (e <= 1) {
            return result;
        }
        final double dist = Math.sqrt(dx * dx + dy * dy);
        // The boundary along the ray lies at dist / e, so out is the overshoot. Example: half axes
        // 10 and 5 and a node at (20, 0) give e = 2 and out = 10, so margin 1 gives (-10, 0, 0).
        final double out = dist * (1 - 1 / e);
        result.set(-dx / dist * out / this.margin, -dy / dist * out / this.margin, 0);
        return result;
    }
}
