/*
 * Wraps a NodeRepulsionForce behind the Force interface: apply passes the node, context and result
 * vector straight to it and returns whatever it returns.
 */
package fentaro;

/**
 * Node repulsion as a force of its own, so that a layout stage can swap the repulsion it uses.
 */
final class ForceCalculator implements Force {
    final NodeRepulsionForce repulsion;

    ForceCalculator(final NodeRepulsionForce repulsion) {
        this.repulsion = repulsion;
    }

    @Override
    public final Vector3 apply(final LayoutNode2 node, final SolverContext context, final MutableVector3 result) {
        return this.repulsion.apply(node, context, result);
    }
}
