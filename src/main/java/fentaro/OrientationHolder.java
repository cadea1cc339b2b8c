/*
 * Declares a planar step that is handed the edge rotation it works on.
 */
package fentaro;

public interface OrientationHolder
        extends PlanarStep {

    public abstract void setOrientation(EdgeRotation edgerotation);
}
