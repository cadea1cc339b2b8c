/*
 * Computes a pull toward the point (getLeft, getTop) of the layout metrics, in mean edge lengths,
 * of size strength times distance to the exponent.
 */
package fentaro;

/**
 * Pulls a node toward the centre of all nodes, growing with the distance (in mean edge lengths) to
 * the given power. A ratio other than 1 pulls harder across the long side, so that the nodes spread
 * to width : height = ratio.
 */
public final class GravityForce implements Force {
    private final int exponent;
    public double strength;
    public double ratio;

    public GravityForce(final int exponent) {
        this.exponent = exponent;
        this.strength = 1;
        this.ratio = 1;
    }

    @Override
    public final Vector3 apply(final LayoutNode2 node, final SolverContext context, final MutableVector3 result) {
        final LayoutMetrics state = context.layoutState;
        final Vector3 p = node.getPosition();
        final double dx = (state.getLeft() - p.getX()) / state.mean;
        final double dy = (state.getTop() - p.getY()) / state.mean;
        final double dist = Math.sqrt(dx * dx + dy * dy);
        if (dist < EPSILON) {
            return result;
        }
        // Dividing by dist makes (dx, dy) a unit direction: exponent 2, strength 1 and distance 3
        // give a pull of 9.
        final double size = this.strength * Math.pow(dist, this.exponent) / dist;
        // Ratio 4 gives r 2, halving the x pull and doubling the y pull; a ratio of zero or less
        // counts as 1.
        final double r = Math.sqrt(this.ratio > 0 ? this.ratio : 1);
        result.set(dx * size / r, dy * size * r, 0);
        return result;
    }
}
