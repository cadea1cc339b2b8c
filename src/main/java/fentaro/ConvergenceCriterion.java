/*
 * Decides when a layout run stops and reports its progress between 0 and 1. isConverged stops when
 * there are fewer than two nodes, when the time or iteration limit is reached, or when width falls
 * below thresholdA and height below thresholdB. In that case measureEnergy returns 1.0; otherwise
 * it returns a smoothed progress estimate. The smoothed value is kept between calls and is reset
 * only when the iteration is 0 or less.
 */
package fentaro;

/**
 * Measures graph convergence in the arrangement metrics. Applicable as a stop criterion for the
 * organic layouter.
 */
public final class ConvergenceCriterion implements ConvergenceCriterion2 {
    protected double thresholdA;
    protected double thresholdB;

    protected int maxIterations = Integer.MAX_VALUE;
    protected long maxElapsed = 30000L;
    private double smoothed;

    public ConvergenceCriterion() {
        this.thresholdA = 0.03d;
        this.thresholdB = 0.02d;
        this.maxElapsed = 30000L;
    }

    private double getThresholdA() {
        return this.thresholdA;
    }

    public final void setThresholdA(final double thresholdA) {
        this.thresholdA = thresholdA;
    }

    private double getThresholdB() {
        return this.thresholdB;
    }

    public final void setThresholdB(final double thresholdB) {
        this.thresholdB = thresholdB;
    }

    private int getMaxIterations() {
        return this.maxIterations;
    }

    private void setMaxIterations(final int maxIterations) {
        // Zero means no iteration limit and is stored as Integer.MAX_VALUE, which also turns off
        // the iteration share in measureEnergy.
        if (maxIterations == 0) {
            this.maxIterations = Integer.MAX_VALUE;
        } else {
            this.maxIterations = maxIterations;
        }
    }

    private long getMaxElapsed() {
        return this.maxElapsed;
    }

    public final void setMaxElapsed(final long maxElapsed) {
        // Zero means no time limit and is stored as Long.MAX_VALUE, which also removes the time
        // share in measureEnergy.
        if (maxElapsed == 0L) {
            this.maxElapsed = Long.MAX_VALUE;
        } else {
            this.maxElapsed = maxElapsed;
        }
    }

    @Override
    public final double measureEnergy(final SolverContext arrangement) {
        if (this.isConverged(arrangement)) {
            return 1.0;
        }

        double res;
        if (arrangement.iteration <= 0) {
            // first iteration: reset the smoothed value
            this.smoothed = 0;
        }
        final double dw = 1 - this.thresholdA;
        // With thresholdA 0.03, a width of 0.03 gives widthProgress = 1 and a width of 1 gives 0.
        // sumProgress and heightProgress follow the same pattern for the sum and for the height.
        final double widthProgress = (1 - arrangement.layoutState.getWidth()) / dw;
        // Example with the default thresholds, width 0.5 and height 0.5: widthProgress 0.5 / 0.97
        // ≈ 0.515, sumProgress 0 / 0.95 = 0, heightProgress 0.5 / 0.98 ≈ 0.510, so res ≈ 0.206 + 0
        // + 0.051 = 0.257 and its square ≈ 0.066.
        final double sumProgress = (1 - (arrangement.layoutState.getWidth() + arrangement.layoutState.getHeight())) / (1 - (this.thresholdA + this.thresholdB));
        final double heightProgress = (1 - arrangement.layoutState.getHeight()) / (1 - this.thresholdB);
        res = widthProgress * 0.4 + sumProgress * 0.5 + heightProgress * 0.1;

        final double p1 = res * res, p2 = (this.maxIterations > 0 && this.maxIterations < Integer.MAX_VALUE) ? (double) arrangement.iteration / this.maxIterations : 0;
        final double pa = Math.max(p1, p2);
        final double p3 = (this.maxElapsed > 0 && this.maxElapsed < Long.MAX_VALUE) ? (double) arrangement.getElapsedMillis() / this.maxElapsed : 0;
        final double pb = Math.max(pa, p3);
        // Each call moves the smoothed value 40 percent of the way toward the largest of the
        // shape, iteration and time progress, so a sudden jump shows up gradually.
        this.smoothed = 0.6 * this.smoothed + 0.4 * pb;
        res = this.smoothed;
        if (res < 0) {
            return 0;
        } else if (res > 1) {
            // Results above 1 are capped just below 1, which leaves exactly 1.0 to the converged
            // branch.
            return 0.9999999d;
        } else {
            return res;
        }
    }

    @Override
    public final boolean isConverged(final SolverContext arrangement) {
        final LayoutGraphView g = arrangement.layoutState;
        if (g.getGraph().nodes.count < 2) {
            return true;
        }
        if (arrangement.getElapsedMillis() > this.maxElapsed) {
            return true;
        }
        if (arrangement.iteration >= this.maxIterations) {
            return true;
        }
        return g.getWidth() < this.thresholdA && g.getHeight() < this.thresholdB;
    }
}
