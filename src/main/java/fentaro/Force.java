/*
 * Contract for one force term that computes a node's force into the supplied vector and returns
 * it.
 */
package fentaro;

public interface Force
{
    public static final double EPSILON = 0.001;
    
    Vector3 apply(final LayoutNode2 p0, final SolverContext p1, final MutableVector3 p2);
}
