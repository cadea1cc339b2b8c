/*
 * Point force in the xy-plane whose strength falls linearly from about 1 near the center to 0 at
 * range. When repulsive it measures from the node's center and flips the direction. Otherwise it
 * measures from the node's edge by subtracting its radius.
 */
package fentaro;

public final class LinearPointForce extends PointForce
{
    public LinearPointForce() {
    }
    
    private LinearPointForce(final Vector3 center, final double range) {
        super(center, range);
    }
    
    private LinearPointForce(final boolean repulsive) {
        super(repulsive);
    }
    
    private LinearPointForce(final Vector3 center, final double range, final boolean repulsive) {
        super(center, range, repulsive);
    }
    
    @Override
    public final Vector3 apply(final LayoutNode2 layoutNode2, final SolverContext solverContext, final MutableVector3 mutableVector3) {
        final Vector3 position = layoutNode2.getPosition();
        final double dx = this.center.getX() - position.getX();
        final double dy = this.center.getY() - position.getY();
        double min;
        if (this.repulsive) {
            min = Math.sqrt(dx * dx + dy * dy);
        }
        else {
            min = Math.sqrt(dx * dx + dy * dy) - layoutNode2.getRadius();
        }
        // Distances are clamped to at least 0.001 so that dividing by min below stays finite. A
        // node farther than range gets no force and the target is returned unchanged.
        min = Math.max(min, 0.001);
        if (min > this.range || min < 0.001) {
            return mutableVector3;
        }
        // The factor 1 - min / range drops linearly with distance; with range 150 and a repulsive
        // node 75 away, it is 0.5. The result is then the offset divided by min and scaled by 0.5,
        // pointing away from the center.
        final double forceX = dx / min * (1.0 - min / this.range);
        final double forceY = dy / min * (1.0 - min / this.range);
        mutableVector3.setX(this.repulsive ? (-forceX) : forceX);
        mutableVector3.setY(this.repulsive ? (-forceY) : forceY);
        // The force is planar, so z is always set to 0.
        mutableVector3.setZ(0.0);
        return mutableVector3;
    }
}
