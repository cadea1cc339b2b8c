/*
 * Callback that receives a vertex and a mutable vector to apply a force with.
 */
package fentaro;

interface NodeForceApplier
{
    void applyForce(final Vertex2 p0, final MutableVector3 p1);
}
