/*
 * Holds only the graph reference, set once at construction.
 */
package fentaro;

/**
 * Callback of the final label solver run of the BPMN layouter (setCallback): it names the graph
 * the solver works on.
 */
final class LayoutCallback {

    final LayoutGraph graph;

    LayoutCallback(LayoutGraph graph) {
        this.graph = graph;
    }
}
