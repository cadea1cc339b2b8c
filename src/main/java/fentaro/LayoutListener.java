/*
 * Marker object with only a no-argument constructor; it holds no state and defines no callbacks.
 */
package fentaro;

/**
 * Listener that the org chart and landscape layouters attach to their layered layout run
 * (HierarchyLayouter.setListener). The run calls a listener only when it is a LayoutAlgorithm;
 * this one takes part in no step.
 */
public final class LayoutListener {

    public LayoutListener() {
    }
}
