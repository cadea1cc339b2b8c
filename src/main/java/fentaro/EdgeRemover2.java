/*
 * Filter stage that walks every edge of the graph and calls GraphLayoutUtils.resetEdge on each
 * edge whose boolean value is true in the reader registered under state. appliesTo accepts every
 * graph, so the stage always runs.
 */
package fentaro;

public final class EdgeRemover2 implements Filter {

    @Override
    public final void applyLayout(final LayoutGraph graph) {

        final PropertyReader edgeMarkers = graph.getReader(state);

        final EdgeCursor edges = graph.edges.cursor();
        while (edges.hasCurrent()) {

            final Edge edge;
            if (edgeMarkers.getBoolean((edge = edges.current()))) {
                GraphLayoutUtils.resetEdge(graph, edge);
            }
            // The cursor advances only after the reset, so the current edge is handled before
            // moving on.
            edges.advance();
        }
    }

    private Object getState() {
        return state;
    }

    private void setState(final Object state) {
        this.state = state;
    }

    /**
     * Key used to look up the per-edge marker reader; it starts as DEFAULT_SCOPE.
     */
    Object state = DEFAULT_SCOPE;

    @Override
    public final boolean appliesTo(final LayoutGraph graph1) {
        return true;
    }
}
