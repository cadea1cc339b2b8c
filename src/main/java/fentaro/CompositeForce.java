/*
 * Sums several child forces for one node into the caller's vector. Subclasses supply the list per
 * node and context through getForces. Each child computes into one shared scratch vector, which is
 * then added to the target.
 */
package fentaro;

import java.util.List;

abstract class CompositeForce implements Force
{
    private MutableVector3 scratch;
    
    CompositeForce() {
        this.scratch = new DefaultVector3();
    }
    
    protected abstract List getForces(final LayoutNode2 p0, final SolverContext p1);
    
    @Override
    public final Vector3 apply(final LayoutNode2 layoutNode2, final SolverContext solverContext, final MutableVector3 mutableVector3) {
        final List forces = this.getForces(layoutNode2, solverContext);
        // A null or empty list leaves the target untouched and returns it, so the node gets no
        // extra force.
        if (forces == null || forces.isEmpty()) {
            return mutableVector3;
        }
        for (int i = 0; i < forces.size(); ++i) {
            final Force force = (Force)forces.get(i);
            // Some forces add onto the vector they are given instead of overwriting it, so the
            // scratch must be cleared before each child or earlier results would be counted twice.
            this.scratch.setZero();
            mutableVector3.add(force.apply(layoutNode2, solverContext, this.scratch));
        }
        return mutableVector3;
    }
}
