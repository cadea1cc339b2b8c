/*
 * Writes into the caller's result vector the negation of the force the node has gathered so far
 * and returns that vector; for example, (2, -1, 0) becomes (-2, 1, 0).
 */
package fentaro;

/**
 * Works against the force a node has gathered so far in the step, slowing it down.
 */
final class DampingKind implements Force {
    @Override
    public final Vector3 apply(final LayoutNode2 node, final SolverContext context, final MutableVector3 result) {
        final Vector3 f = node.getForce();
        result.set(-f.getX(), -f.getY(), -f.getZ());
        return result;
    }
}
