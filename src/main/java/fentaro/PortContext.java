/*
 * canLayout and doLayout each search for the layouter again. The search scans the nodes in graph
 * order and takes the first value under LAYOUTER_KEY that is a Filter, skipping values of other
 * types. Because the choice is made again on each call, a change to the data between canLayout and
 * doLayout can select a different layouter.
 */
package fentaro;

/**
 * Runs the layouter the nodes carry under LAYOUTER_KEY (the first node that has one decides), or
 * the default layouter (setPortAssigner) when no node carries one. Without either, every graph
 * is accepted and nothing is done.
 */
final class PortContext implements Filter {
    public static final Object LAYOUTER_KEY = "y.layout.LayoutMultiplexer.LAYOUTER_DPKEY";

    private Filter defaultLayouter;

    PortContext() {
    }

    /** The layouter for graphs whose nodes carry none. */
    final void setPortAssigner(Filter layouter) {
        this.defaultLayouter = layouter;
    }

    private Filter layouterFor(LayoutGraph graph) {
        // If the graph has no such data provider, no node is scanned and the default layouter is
        // used.
        PropertyReader layouters = graph.getDataProvider(LAYOUTER_KEY);
        if (layouters != null) {
            for (NodeCursor nc = graph.nodes.cursor(); nc.hasCurrent(); nc.advance()) {
                Object layouter = layouters.getValue(nc.current());
                if (layouter instanceof Filter) {
                    return (Filter) layouter;
                }
            }
        }
        return defaultLayouter;
    }

    @Override
    public final boolean canLayout(LayoutGraph graph) {
        Filter layouter = layouterFor(graph);
        return layouter == null || layouter.canLayout(graph);
    }

    @Override
    public final void doLayout(LayoutGraph graph) {
        Filter layouter = layouterFor(graph);
        if (layouter != null) {
            layouter.doLayout(graph);
        }
    }
}
