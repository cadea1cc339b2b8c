/*
 * Adds in-place mutation to Vector3, covering component setters, zeroing, adding, scaled adding,
 * scaling and normalizing, so force code can reuse one vector.
 */
package fentaro;

public interface MutableVector3 extends Vector3
{
    void setZero();
    
    void add(final Vector3 p0);
    
    void addScaled(final Vector3 p0, final double p1);
    
    void setX(final double p0);
    
    void add(final double p0, final double p1, final double p2);
    
    void normalize();
    
    void setY(final double p0);
    
    void set(final double p0, final double p1, final double p2);
    
    void normalizeSafe();
    
    void setZ(final double p0);
    
    void scale(final double p0);
}
