/*
 * Copies each node's solver position into its bounds so that the bounds are centered on it. For a
 * GraphAdapter, the nodes come from the adapted graph and the bounds from its layoutProvider.
 * Otherwise the graph supplies both. Nodes without layout state are skipped.
 */
package fentaro;

import java.util.Iterator;

public final class NodeCentering extends Layouter {

    public NodeCentering(ThrottledLayouter layouter, LayoutGraph graph) {
        super(layouter, graph);
    }

    public final void snapAll() {
        Iterator nodes;
        LabelLayoutContext model;
        if (graph instanceof GraphAdapter) {
            GraphChangeSource adaptedDeque = ((GraphAdapter)graph).graph;
            model = ((GraphAdapter)graph).layoutProvider;
            nodes = adaptedDeque.getNodes();
        } else {
            nodes = graph.getNodes();
            model = graph;
        }
        while (nodes.hasNext()) {
            Object node = nodes.next();
            LayoutNode2 state = layouter.getNode(node);
            if (state == null)
                continue;
            Bounds4 insets = model.getInsets(node);
            double nodeHeight = insets.getHeight();
            double nodeWidth = insets.getWidth();
            // getMass and getSpeed are used as the center x and y, and half the size is subtracted
            // to get the corner. A center of (100, 40) with size 20 by 10 gives the corner (90,
            // 35).
            insets.setPosition(state.getMass() - nodeWidth / 2.0,
                               state.getSpeed() - nodeHeight / 2.0);
        }
    }
}
