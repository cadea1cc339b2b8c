/*
 * Implementers supply nextValue; computeStep by default returns the same step factor.
 */
package fentaro;

/**
 * Gives the step factor (0 to 1) a node moves by in the next iteration.
 */
interface InitialPlacer {
    double nextValue(LayoutNode2 node);

    default double computeStep(final LayoutNode2 node) {
        return this.nextValue(node);
    }
}
