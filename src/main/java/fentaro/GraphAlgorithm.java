/*
 * Gives each helper step of a planarization algorithm the parent algorithm it serves, fixed at
 * construction.
 */
package fentaro;

/**
 * Base of a helper step of a planarization algorithm: it keeps the algorithm it works for.
 */
public abstract class GraphAlgorithm {

    /** The algorithm this step works for. */
    final LayoutAlgorithm2 parent;

    protected GraphAlgorithm(LayoutAlgorithm2 parent) {
        this.parent = parent;
    }
}
