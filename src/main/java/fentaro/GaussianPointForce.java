package fentaro;

public final class GaussianPointForce extends PointForce
{
    public GaussianPointForce() {
    }
    
    private GaussianPointForce(final Vector3 vector3, final double b) {
        super(vector3, b);
    }
    
    private GaussianPointForce(final Vector3 vector3, final double b, final boolean b2) {
        super(vector3, b, b2);
    }
    
    private GaussianPointForce(final boolean b) {
        super(b);
    }
    
    @Override
    public final Vector3 apply(final LayoutNode2 layoutNode2, final SolverContext solverContext, final MutableVector3 mutableVector3) {
        final Vector3 position = layoutNode2.getPosition();
        final double n = this.center.getX() - position.getX();
        final double n2 = this.center.getY() - position.getY();
        final double n3 = n * n + n2 * n2;
        double min;
        if (this.repulsive) {
            min = Math.sqrt(n3);
        }
        else {
            min = Math.sqrt(n3) - layoutNode2.getRadius();
        }
        // Floored at 0.001 so the divisions below never divide by zero.
        min = Math.max(min, 0.001);
        if (min > this.range || min < 0.001) {
            return mutableVector3;
        }
        // n4 is the squared distance over (2 * range)^2, and the strength is n4 * exp(-n4). For
        // example, range 100 at distance 100 gives n4 0.25 and strength about 0.195.
        final double n4 = n3 / (this.range * this.range * 4.0);
        final double n5 = Math.exp(-n4) * n4;
        final double n6 = n / min * n5;
        final double n7 = n2 / min * n5;
        // (n, n2) points from the node toward the center. The repulsive flag only chooses the
        // sign.
        mutableVector3.setX(this.repulsive ? (-n6) : n6);
        mutableVector3.setY(this.repulsive ? (-n7) : n7);
        mutableVector3.setZ(0.0);
        return mutableVector3;
    }
}
