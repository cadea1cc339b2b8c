/*
 * Computes a vector from the node toward the point (getLeft, getTop) of the layout metrics,
 * divided by mean, and writes it into result, which is also returned; z is always 0.
 */
package fentaro;

/**
 * Pulls a node toward the centre of all nodes, by its distance in units of the mean edge length.
 */
final class SpringKind implements Force {
    @Override
    public final Vector3 apply(final LayoutNode2 node, final SolverContext context, final MutableVector3 result) {
        final LayoutMetrics state = context.layoutState;
        final Vector3 p = node.getPosition();
        // Example: left 100, node x 40 and mean 20 give an x of 3; a mean of 0 gives infinities or
        // NaN.
        result.set((state.getLeft() - p.getX()) / state.mean, (state.getTop() - p.getY()) / state.mean, 0);
        return result;
    }
}
