/*
 * Computes a force on one layout node as the direction from its position toward the point
 * (getLeft(), getTop()) of the shared LayoutMetrics, written into the caller's result and
 * returned.
 */
package fentaro;

/**
 * Gravity: a pull of unit size toward the centre of all nodes, whatever the distance.
 */
final class PassThroughForce implements Force {
    @Override
    public final Vector3 apply(final LayoutNode2 node, final SolverContext context, final MutableVector3 result) {
        final LayoutMetrics state = context.layoutState;
        final Vector3 p = node.getPosition();
        // z is zeroed so the pull stays in the plane; the vector runs from node to target, e.g. a
        // node at (3, 4) and a target at (0, 0) give (-3, -4) before normalizeSafe.
        result.set(state.getLeft() - p.getX(), state.getTop() - p.getY(), 0);
        result.normalizeSafe();
        // result is the buffer passed in, so the caller owns it and no vector is allocated per
        // call.
        return result;
    }
}
