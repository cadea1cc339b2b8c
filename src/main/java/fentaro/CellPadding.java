/*
 * Computes padded bounds for a subgraph: layoutSubgraph measures the whole current graph with
 * GraphLayoutUtils.boundsWithLabels and hands the result to applyPadding, which grows it on every
 * side. The insets come from the four fields, 15 each by default, unless the graph has a property
 * under styleKey whose value for the node converts to an Insets2, in which case those insets are
 * used instead.
 */
package fentaro;

public class CellPadding implements SubgraphLayouter {

    /**
     * Whether to include node labels in the computation of the node bounds.
     */
    private boolean enabled;

    /**
     * Key of the graph property that provides per-node insets.
     */
    private Object styleKey = GroupingKeys.GROUP_NODE_INSETS_KEY;

    /**
     * The top inset.
     */
    private double top = 15;

    /**
     * The bottom inset.
     */
    private double bottom = 15;

    /**
     * The left inset.
     */
    private double left = 15;

    /**
     * The right inset.
     */
    private double right = 15;

    public CellPadding() {
    }

    private CellPadding(Object styleKey) {
        this.styleKey = styleKey;
    }

    private CellPadding(Insets2 insets) {
        top = insets.top;
        bottom = insets.bottom;
        left = insets.left;
        right = insets.right;
    }

    private CellPadding(Object styleKey, Insets2 insets) {
        this.styleKey = styleKey;
        top = insets.top;
        bottom = insets.bottom;
        left = insets.left;
        right = insets.right;
    }

    private boolean getEnabled() {
        return enabled;
    }

    private void setEnabled(boolean incLabels) {
        this.enabled = incLabels;
    }

    @Override
    public Bounds2 layoutSubgraph(LayoutGraph layoutGraph, Node2 node,
                                 NodeList subgraphNodes) {
        // The bounds cover every node and edge now attached to the graph, not only subgraphNodes,
        // so what gets measured depends on what the caller has attached.
        final Bounds2 bounds = GraphLayoutUtils.boundsWithLabels(layoutGraph, layoutGraph
                .nodes.cursor(), layoutGraph.edges.cursor(), enabled);

        return applyPadding(layoutGraph, node, bounds);
    }

    /**
     * Adds padding to the specified bounds taking into account the set insets
     * or the insets stored for the node.
     */
    public final Bounds2 applyPadding(LayoutGraph layoutGraph, Node2 node, Bounds2 bounds) {
        // Start from the fixed insets; they stay in force when no style key is set, the graph
        // lacks that property, or the node's value yields no Insets2.
        double t = top;
        double btm = bottom;
        double r = right;
        double l = left;

        PropertyReader props;
        if ((styleKey != null) && ((props = layoutGraph.getProperty(styleKey)) != null)) {
            Insets2 insets = Insets2.from(props.getValue(node));
            if (insets != null) {
                t = insets.top;
                btm = insets.bottom;
                l = insets.left;
                r = insets.right;
            }
        }

        // The result is a new SideBounds and the passed bounds are not changed. Example with
        // insets of 15: bounds at (10, 20) sized 100 × 50 become (−5, 5) sized 130 × 80.
        final SideBounds b = new SideBounds();

        b.setBounds(
                bounds.getX() - l,
                bounds.getY() - t,
                bounds.getWidth() + l + r,
                bounds.getHeight() + t + btm
        );

        return b;
    }

    /**
     * Compute the bounds of the subgraph by combining the bounds of the
     * children.
     */
    private static Bounds2 unionBounds(LayoutGraph graph, NodeList children) {
        // An empty child list yields zero-sized bounds at the origin instead of reading from an
        // empty cursor.
        if (children.isEmpty()) {
            return new SideBounds(0, 0, 0, 0);
        }

        final NodeIterator nc = children.cursor();
        Node2 node;

        node = nc.current();
        final SideBounds b1 = new SideBounds(
                graph.getLeft(node),
                graph.getTop(node),
                graph.getRight(node),
                graph.getBottom(node));
        // b2 accumulates the union and is returned; b1 is refilled for each later child instead of
        // creating a new object per node.
        final SideBounds b2 = new SideBounds(b1.left, b1.top, b1.right, b1.bottom);

        nc.advance();
        while (nc.hasCurrent()) {
            node = nc.current();

            b1.left = graph.getLeft(node);
            b1.top = graph.getTop(node);
            b1.right = graph.getRight(node);
            b1.bottom = graph.getBottom(node);

            Bounds2.union(b2, b1, b2);
            nc.advance();
        }

        return b2;
    }

    /**
     * Sets the insets used as padding.
     */
    private void setInsets(Insets2 insets) {
        top = insets.top;
        left = insets.left;
        bottom = insets.bottom;
        right = insets.right;
    }

    private Insets2 getInsets() {
        // Arguments go in the order top, left, bottom, right.
        return new Insets2(top, left, bottom, right);
    }

    private void setStyleKey(Object styleKey) {
        this.styleKey = styleKey;
    }

    private Object getStyleKey() {
        return styleKey;
    }

}
