/*
 * A stop criterion without a time limit whose scale sets minDelta to 0.5 - 0.48 * scale and
 * minEnergy to 0.2 - 0.18 * scale, so scale 1 gives 0.02 for both.
 */
package fentaro;

public final class ScaledNode extends DefaultStopCriterion {
    public double scale;

    public ScaledNode() {
        this.setMaxTime(Long.MAX_VALUE);
        this.setScale(1.0);
    }

    private double getScale() {
        return this.scale;
    }

    public final void setScale(final double v) {
        this.scale = v;
        this.setMinDelta(0.5 - 0.48 * v);
        this.setMinEnergy(0.2 - 0.18000000000000002 * v);
    }

    private void applySize(final double scale) {
        this.setMinDelta(0.5 - 0.48 * scale);
        this.setMinEnergy(0.2 - 0.18000000000000002 * scale);
    }
}
