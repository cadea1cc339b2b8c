/*
 * Mutable three-component double vector, used here for scratch force vectors and point-force
 * centers. Most operations change this instance in place or write into a target the caller passes
 * in, so callers can reuse one vector instead of allocating. Private helpers format a vector with
 * two decimals and compare vectors within a per-axis tolerance of 1e-5.
 */
package fentaro;

import java.text.NumberFormat;

public final class DefaultVector3 implements MutableVector3
{
    private double x;
    private double y;
    private double z;
    private static final boolean DEBUG = false;
    
    public DefaultVector3() {
    }
    
    /**
     * Copies the three components of any Vector3 into a new instance.
     */
    private DefaultVector3(final Vector3 vector3) {
        this(vector3.getX(), vector3.getY(), vector3.getZ());
    }
    
    public DefaultVector3(final double x, final double y, final double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
    
    @Override
    public final void setZero() {
        this.x = 0.0;
        this.y = 0.0;
        this.z = 0.0;
    }
    
    @Override
    public final double length() {
        return Math.sqrt(this.x * this.x + this.y * this.y + this.z * this.z);
    }
    
    /**
     * Writes this minus the argument into the given target and returns that target, so no new
     * vector is created; for example (3, 4, 0) minus (1, 1, 0) gives (2, 3, 0).
     */
    @Override
    public final MutableVector3 subtractInto(final Vector3 vector3, final MutableVector3 mutableVector3) {
        mutableVector3.setX(this.x - vector3.getX());
        mutableVector3.setY(this.y - vector3.getY());
        mutableVector3.setZ(this.z - vector3.getZ());
        return mutableVector3;
    }
    
    @Override
    public final double distanceTo(final Vector3 vector3) {
        // Euclidean distance; for example, from (0, 0, 0) to (3, 4, 0) it is 5.
        return Math.sqrt((this.x - vector3.getX()) * (this.x - vector3.getX()) + (this.y - vector3.getY()) * (this.y - vector3.getY()) + (this.z - vector3.getZ()) * (this.z - vector3.getZ()));
    }
    
    @Override
    public final double squaredDistanceTo(final Vector3 vector3) {
        // Same sum as distanceTo without the square root, so distances can be compared more
        // cheaply; (0, 0, 0) to (3, 4, 0) gives 25.
        return (this.x - vector3.getX()) * (this.x - vector3.getX()) + (this.y - vector3.getY()) * (this.y - vector3.getY()) + (this.z - vector3.getZ()) * (this.z - vector3.getZ());
    }
    
    @Override
    public final void add(final Vector3 vector3) {
        // A null argument is ignored, leaving the vector unchanged.
        if (vector3 == null) {
            return;
        }
        this.x += vector3.getX();
        this.y += vector3.getY();
        this.z += vector3.getZ();
    }
    
    @Override
    public final void add(final double v, final double v2, final double v3) {
        this.x += v;
        this.y += v2;
        this.z += v3;
    }
    
    @Override
    public final void addScaled(final Vector3 vector3, final double n) {
        // Adds n times the argument; adding (1, 2, 0) scaled by 3 to (1, 1, 1) gives (4, 7, 1).
        this.x += vector3.getX() * n;
        this.y += vector3.getY() * n;
        this.z += vector3.getZ() * n;
    }
    
    @Override
    public final double dot(final Vector3 vector3) {
        return this.x * vector3.getX() + this.y * vector3.getY() + this.z * vector3.getZ();
    }
    
    @Override
    public final void scale(final double n) {
        this.x *= n;
        this.y *= n;
        this.z *= n;
    }
    
    @Override
    public final boolean isZero() {
        // Exact comparison, so a vector holding a tiny value such as 1e-300 is not zero; -0.0 does
        // count as zero because it compares equal to 0.0.
        if (this.x == 0.0 && this.y == 0.0) {
            if (this.z == 0.0) {
                return true;
            }
        }
        return false;
    }
    
    @Override
    public final void normalize() {
        final double length = this.length();
        // A zero-length vector is left as it is instead of dividing by zero; otherwise (3, 4, 0)
        // becomes (0.6, 0.8, 0).
        if (length != 0.0) {
            final double n = 1.0 / length;
            this.x *= n;
            this.y *= n;
            this.z *= n;
        }
    }
    
    @Override
    public final void normalizeSafe() {
        final double length = this.length();
        // Behaves the same as normalize: zero length returns early and leaves the components
        // unchanged.
        if (length == 0.0) {
            return;
        }
        final double n = 1.0 / length;
        this.x *= n;
        this.y *= n;
        this.z *= n;
    }
    
    @Override
    public final double getX() {
        return this.x;
    }
    
    @Override
    public final void setX(final double x) {
        this.x = x;
    }
    
    @Override
    public final double getY() {
        return this.y;
    }
    
    @Override
    public final void setY(final double y) {
        this.y = y;
    }
    
    @Override
    public final double getZ() {
        return this.z;
    }
    
    @Override
    public final void setZ(final double z) {
        this.z = z;
    }
    
    @Override
    public final void set(final double x, final double y, final double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
    
    @Override
    public final String toString() {
        return "Point3F{x=" + this.x + ", y=" + this.y + ", z=" + this.z + '}';
    }
    
    private static String format(final Vector3 vector3) {
        // Uses the default locale, so the decimal separator depends on it; (1.5, 2, 0) formats as
        // "1.50 : 2.00 : 0.00" where the separator is a dot.
        final NumberFormat numberFormat = NumberFormat.getNumberInstance();
        numberFormat.setMaximumFractionDigits(2);
        numberFormat.setMinimumFractionDigits(2);
        return numberFormat.format(vector3.getX()) + " : " + numberFormat.format(vector3.getY()) + " : " + numberFormat.format(vector3.getZ());
    }
    
    private boolean isNearTo(final Vector3 vector3) {
        // Each axis may differ by at most 1e-5, boundary included; the first axis outside that
        // tolerance returns false.
        if (Math.abs(vector3.getX() - this.x) > 1.0E-5) {
            return false;
        }
        if (Math.abs(vector3.getY() - this.y) > 1.0E-5) {
            return false;
        }
        if (Math.abs(vector3.getZ() - this.z) <= 1.0E-5) {
            return true;
        }
        return false;
    }
    
    private static boolean areNear(final Vector3 vector3, final Vector3 vector4) {
        // Symmetric form of isNearTo for two arbitrary vectors, with the same inclusive 1e-5
        // per-axis tolerance.
        if (Math.abs(vector4.getX() - vector3.getX()) > 1.0E-5) {
            return false;
        }
        if (Math.abs(vector4.getY() - vector3.getY()) > 1.0E-5) {
            return false;
        }
        if (Math.abs(vector4.getZ() - vector3.getZ()) > 1.0E-5) {
            return false;
        }
        return true;
    }
}
