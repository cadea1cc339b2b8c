/*
 * Wall force from a straight segment in the xy-plane, acting only on nodes within range on the
 * normal side and between the segment's ends. The constructor precomputes the direction, length
 * and unit normal that apply reads on each call. The strength falls linearly from 1 at the wall to
 * 0 at range, and the repulsive flag only chooses its sign.
 */
package fentaro;

public final class SegmentWallForce extends AbstractForce
{
    protected Vector3 start;
    protected Vector3 end;
    protected double length;
    /**
     * Segment direction (end minus start), its length, and the unit normal (dy, -dx) / length. For
     * example, start (0, 0) and end (10, 0) give the normal (0, -1).
     */
    protected double dx;
    protected double dy;
    protected double normalX;
    protected double normalY;
    protected double range;
    
    /**
     * Recomputes every derived field, so the endpoints must change through here to keep them
     * consistent; equal endpoints give length 0 and NaN normals.
     */
    private void setEndpoints(final Vector3 start, final Vector3 end) {
        this.start = start;
        this.end = end;
        this.dx = end.getX() - start.getX();
        this.dy = end.getY() - start.getY();
        this.length = Math.sqrt(this.dx * this.dx + this.dy * this.dy);
        this.normalX = this.dy / this.length;
        this.normalY = -this.dx / this.length;
    }
    
    private double getRange() {
        return this.range;
    }
    
    private void setRange(final double range) {
        this.range = range;
    }
    
    private SegmentWallForce(final Vector3 start, final Vector3 end, final double range) {
        this(start, end, range, (byte)0);
    }
    
    private SegmentWallForce(final Vector3 start, final Vector3 end, final double range, final byte b2) {
        super(true);
        this.start = start;
        this.end = end;
        this.dx = end.getX() - start.getX();
        this.dy = end.getY() - start.getY();
        this.length = Math.sqrt(this.dx * this.dx + this.dy * this.dy);
        this.normalX = this.dy / this.length;
        this.normalY = -this.dx / this.length;
        this.range = range;
    }
    
    @Override
    public final Vector3 apply(final LayoutNode2 layoutNode2, final SolverContext solverContext, final MutableVector3 mutableVector3) {
        final Vector3 position = layoutNode2.getPosition();
        final double offsetX = position.getX() - this.start.getX();
        final double offsetY = position.getY() - this.start.getY();
        // signed distance of the node from the wall line
        double distance = (offsetX * this.dy - offsetY * this.dx) / this.length;
        if (!this.repulsive) {
            distance -= layoutNode2.getRadius();
        }
        // Nodes on the line, on the far side, or beyond range get nothing.
        if (distance > this.range || distance <= 0.001) {
            return mutableVector3;
        }
        final double fromEndX = position.getX() - this.end.getX();
        final double fromEndY = position.getY() - this.end.getY();
        // With the example segment this value is -(x - 10), so nodes past the end (x > 10) are
        // skipped.
        if (fromEndX * this.normalY - fromEndY * this.normalX < 0.0) {
            return mutableVector3;
        }
        final double fromStartX = position.getX() - this.start.getX();
        final double fromStartY = position.getY() - this.start.getY();
        // Here the value is -x, so nodes before the start (x < 0) are skipped; together the two
        // tests keep only nodes whose projection falls on the segment.
        if (fromStartX * this.normalY - fromStartY * this.normalX > 0.0) {
            return mutableVector3;
        }
        // Range 10 at distance 3 gives 0.7, so the result is (0, -0.7), or (0, 0.7) when
        // repulsive.
        final double strength = 1.0 - distance / this.range;
        final double forceX = this.normalX * strength;
        final double forceY = this.normalY * strength;
        mutableVector3.setX(this.repulsive ? (-forceX) : forceX);
        mutableVector3.setY(this.repulsive ? (-forceY) : forceY);
        mutableVector3.setZ(0.0);
        return mutableVector3;
    }
}
