package fentaro;

public final class GaussianPointForce extends PointForce
{
    public GaussianPointForce() {
    }
    
    private GaussianPointForce(final Vector3 center, final double range) {
        super(center, range);
    }
    
    private GaussianPointForce(final Vector3 center, final double range, final boolean repulsive) {
        super(center, range, repulsive);
    }
    
    private GaussianPointForce(final boolean repulsive) {
        super(repulsive);
    }
    
    @Override
    public final Vector3 apply(final LayoutNode2 layoutNode2, final SolverContext solverContext, final MutableVector3 mutableVector3) {
        final Vector3 position = layoutNode2.getPosition();
        final double dx = this.center.getX() - position.getX();
        final double dy = this.center.getY() - position.getY();
        final double distanceSquared = dx * dx + dy * dy;
        double min;
        if (this.repulsive) {
            min = Math.sqrt(distanceSquared);
        }
        else {
            min = Math.sqrt(distanceSquared) - layoutNode2.getRadius();
        }
        // Floored at 0.001 so the divisions below never divide by zero.
        min = Math.max(min, 0.001);
        if (min > this.range || min < 0.001) {
            return mutableVector3;
        }
        // scaledDistanceSquared is the squared distance over (2 * range)^2, and the strength is
        // scaledDistanceSquared * exp(-scaledDistanceSquared). For example, range 100 at distance
        // 100 gives scaledDistanceSquared 0.25 and strength about 0.195.
        final double scaledDistanceSquared = distanceSquared / (this.range * this.range * 4.0);
        final double strength = Math.exp(-scaledDistanceSquared) * scaledDistanceSquared;
        final double forceX = dx / min * strength;
        final double forceY = dy / min * strength;
        // (dx, dy) points from the node toward the center. The repulsive flag only chooses the
        // sign.
        mutableVector3.setX(this.repulsive ? (-forceX) : forceX);
        mutableVector3.setY(this.repulsive ? (-forceY) : forceY);
        mutableVector3.setZ(0.0);
        return mutableVector3;
    }
}
