/*
 * Holds numeric values and a list node tied to one origin point; the constructor applies
 * resetDefaults first and then records the given origin.
 */
package fentaro;

final class RouterState {
    public double xOffset;
    public double originX;
    public double originY;
    public double yOffset;
    public double epsilon;
    public double minStep;
    public double tolerance;
    public double damping;
    public ListNode2 listNode;
    public double previousX;
    public double stepSize;
    public double forceX;
    public double forceY;
    public double energy;

    public RouterState(double x, double y) {
        resetDefaults();
        this.originX = x;
        this.originY = y;
    }

    /**
     * Resets the numeric parameters, except the origin, to their default
     * values.
     */
    public final void resetDefaults() {
        tolerance = 0.000001D;
        damping = 0.1D;
        minStep = 0.000001D;
        forceX = 0;
        forceY = 0;
        energy = 0;
        epsilon = 0;
        yOffset = 0;
        // This second write wins, so epsilon ends at 0.000001; listNode and the origin keep their
        // values.
        epsilon = 0.000001D;
        xOffset = 0;
        previousX = 0;
        stepSize = 0.000001D;
    }
}
