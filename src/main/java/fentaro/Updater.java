/*
 * Declares one layout stage that works on the shared solver context and the layout metrics.
 */
package fentaro;

/**
 * A stage of the organic layouter: runs on the layout state before, during or after the
 * iterations.
 */
public interface Updater {
    void apply(SolverContext context, LayoutMetrics state);
}
