/*
 * Base for forces centered on a point and limited to a range; subclasses read center and range
 * directly. The no-argument form uses a new origin vector and range 150. The boolean-only form
 * leaves center null and range 0 until they are set.
 */
package fentaro;

public abstract class PointForce extends AbstractForce
{
    private static final int DEFAULT_RADIUS = 150;
    protected Vector3 center;
    protected double range;
    
    protected PointForce() {
        this(new DefaultVector3(), 150.0);
    }
    
    protected PointForce(final Vector3 center, final double range) {
        this(center, range, true);
    }
    
    protected PointForce(final Vector3 center, final double range, final boolean repulsive) {
        super(repulsive);
        this.center = center;
        this.range = range;
    }
    
    protected PointForce(final boolean repulsive) {
        super(repulsive);
    }
    
    private Vector3 getCenter() {
        return this.center;
    }
    
    private void setCenter(final Vector3 center) {
        this.center = center;
    }
    
    private double getRange() {
        return this.range;
    }
    
    private void setRange(final double range) {
        this.range = range;
    }
}
