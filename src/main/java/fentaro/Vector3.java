/*
 * Read-only three-component vector: component getters, length, dot product, distances, a zero
 * test, and subtraction written into a mutable vector the caller supplies.
 */
package fentaro;

public interface Vector3
{
    double dot(final Vector3 p0);
    
    double length();
    
    MutableVector3 subtractInto(final Vector3 p0, final MutableVector3 p1);
    
    double distanceTo(final Vector3 p0);
    
    double squaredDistanceTo(final Vector3 p0);
    
    double getX();
    
    double getY();
    
    double getZ();
    
    boolean isZero();
}
