/*
 * Decides when a layout run should stop and reports progress as a value from 0 to 1. isConverged
 * checks the node count, idle time, step count and two thresholds on layoutState's width and
 * height. measureEnergy turns the same limits into fractions and reports the largest of them. Both
 * methods cast context.graph to ThrottledLayouter, so the context must come from one.
 */
package fentaro;

public class DefaultStopCriterion implements ConvergenceCriterion2 {

    protected double minDelta;
    protected double minEnergy;
    protected int maxSteps = Integer.MAX_VALUE;
    protected long maxTime = Long.MAX_VALUE;

    public DefaultStopCriterion() {
        minDelta = 0.05;
        minEnergy = 0.03;
    }

    private double getMinDelta() {
        return minDelta;
    }

    public final void setMinDelta(double minDelta) {
        this.minDelta = minDelta;
    }

    private double getMinEnergy() {
        return minEnergy;
    }

    public final void setMinEnergy(double minEnergy) {
        this.minEnergy = minEnergy;
    }

    private int getMaxSteps() {
        return maxSteps;
    }

    /**
     * Zero means no limit and is stored as Integer.MAX_VALUE.
     */
    private void setMaxSteps(int value) {
        if (value == 0) {
            maxSteps = Integer.MAX_VALUE;
            return;
        }
        maxSteps = value;
    }

    public final long getMaxTime() {
        return maxTime;
    }

    /**
     * Zero means no limit and is stored as Long.MAX_VALUE.
     */
    public final void setMaxTime(long value) {
        if (value == 0) {
            maxTime = Long.MAX_VALUE;
            return;
        }
        maxTime = value;
    }

    @Override
    public final double measureEnergy(SolverContext context) {
        if (isConverged(context))
            return 1.0;
        // p maps a width between minDelta and 1 onto a progress between 1 and 0. With minDelta
        // 0.05, a width of 0.525 gives p = 1 - 0.475 / 0.95 = 0.5.
        double r = 1.0 - minDelta;
        double p = (1.0 - (context.layoutState.getWidth() - minDelta) / r);
        double c = 0.0;
        // The step and time fractions only count when a finite, positive limit is set.
        if (maxSteps > 0 && maxSteps < Integer.MAX_VALUE) {
            c = (double)context.iteration / maxSteps;
        }
        double h = Math.max(p, c);
        double t = 0.0;
        if (maxTime > 0 && maxTime < Long.MAX_VALUE) {
            t = (double)((ThrottledLayouter)context.graph).idleMillis() / maxTime;
        }
        double v = Math.max(h, t);
        // The value is clamped below 1.0, so only a converged run reports exactly 1.0.
        if (v < 0.0)
            v = 0.0;
        if (v > 1.0)
            v = 0.9999999;
        return v;
    }

    @Override
    public final boolean isConverged(SolverContext context) {
        // A graph with fewer than two nodes has nothing to arrange.
        if (context.layoutState.getGraph().nodes.count < 2)
            return true;
        if (((ThrottledLayouter)context.graph).idleMillis() > maxTime)
            return true;
        if (context.iteration >= maxSteps)
            return true;
        // Both thresholds must hold at the same time.
        if (context.layoutState.getWidth() < minDelta && context.layoutState.getHeight() < minEnergy)
            return true;
        return false;
    }
}
