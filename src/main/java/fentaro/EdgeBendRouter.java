/*
 * Sets the relative end points of one node's tree edges. The incoming edge, taken from
 * node.firstIn, gets a target point chosen by the bend type. Every outgoing edge gets a source
 * point chosen by the spread type. placeEdge looks up the node's placer under the graph's
 * NODE_PLACER_KEY provider to get a spacing, builds one NodeSize from that spacing and the node's
 * layout, and passes it to both helpers. An instance holds only two final type bytes, so one
 * router can serve many nodes, and TreeLayouter relies on that.
 */
package fentaro;

final class EdgeBendRouter implements EdgeBendStrategy {
    /**
     * Bend types pick where the incoming edge meets the node. applyBendStyle treats any value
     * other than 1, 2 or 3 like BEND_UP.
     */
    static final byte BEND_UP = 0;
    static final byte BEND_RIGHT = 1;
    static final byte BEND_LEFT = 2;
    static final byte BEND_ALTERNATE = 3;
    /**
     * Spread types pick how the outgoing source points are laid out. applySpread treats any value
     * other than 0, 2 or 3 like SPREAD_FORWARD.
     */
    static final byte SPREAD_NONE = 0;
    static final byte SPREAD_FORWARD = 1;
    static final byte SPREAD_BACKWARD = 2;
    static final byte SPREAD_ALTERNATE = 3;
    private final byte bendType;
    private final byte spreadType;

    EdgeBendRouter(final byte bendType, final byte spreadType) {
        this.bendType = bendType;
        this.spreadType = spreadType;
    }

    @Override
    public final void placeEdge(final LayoutGraph graph, final Node2 node) {
        // If the placer is not an AbstractTreeLayout, including when it is null, the DEFAULT
        // routing style supplies the spacing.
        final Arrangeable arrangeable = (Arrangeable) graph.getDataProvider(LayoutContext2.NODE_PLACER_KEY).getValue(node);
        LayoutOption layoutOption = LayoutOption.DEFAULT;
        if (arrangeable instanceof AbstractTreeLayout) {
            layoutOption = ((AbstractTreeLayout) arrangeable).getRoutingStyle();
        }
        final NodeSize nodeSize = new NodeSize(layoutOption.spacing, graph.getNodeLayout((Object) node));
        // Roots have no incoming edge and leaves have no outgoing ones, so each helper runs only
        // when it has edges to place. applyBendStyle needs firstIn to be present.
        if (node.inDegree > 0) {
            this.applyBendStyle(node, graph, nodeSize);
        }
        if (node.outDegree > 0) {
            this.applySpread(node, graph, nodeSize);
        }
    }

    private void applyBendStyle(final Node2 node, final LayoutGraph layoutGraph, final NodeSize nodeSize) {
        final Edge incomingEdge = node.firstIn;
        byte side = this.bendType;
        // The loop toggles once for each sibling edge ahead of this node's edge. The first, third
        // and fifth child get BEND_RIGHT and the others get BEND_LEFT. For the third child the
        // value goes 1, 0, 1, so it gets right.
        if (3 == side) {
            // Alternate sides by the position of the edge among the parent's outgoing edges
            int odd = 1;
            for (EdgeCursor edgeCursor = incomingEdge.source.outEdges(); edgeCursor.ok() && edgeCursor.current().target != node; edgeCursor.next()) {
                odd = ((odd != 0) ? 0 : 1);
            }
            side = ((odd != 0) ? BEND_RIGHT : BEND_LEFT);
        }
        // Case 1 moves x by half the node width to the positive side and case 2 to the negative
        // side, both with y 0. Any other value sets y to minus half the height with x 0. For
        // example, width 30 gives x 15 in case 1.
        switch (side) {
            case 1: {
                layoutGraph.setTargetPointRel(incomingEdge, new Point(nodeSize.width * 0.5, 0.0));
                return;
            }
            case 2: {
                layoutGraph.setTargetPointRel(incomingEdge, new Point(-nodeSize.width * 0.5, 0.0));
                return;
            }
            default: {
                layoutGraph.setTargetPointRel(incomingEdge, new Point(0.0, -nodeSize.height * 0.5));
                return;
            }
        }
    }

    private void applySpread(final Node2 node, final LayoutGraph graph, final NodeSize nodeSize) {
        // All outgoing edges share one Point at x 0 and y equal to half the node height.
        if (this.spreadType == SPREAD_NONE) {
            final Point point = new Point(0.0, nodeSize.height * 0.5);
            for (EdgeCursor edgeCursor = node.outEdges(); edgeCursor.ok(); edgeCursor.next()) {
                graph.setSourcePointRel(edgeCursor.current(), point);
            }
            return;
        }
        // Alternate spread cuts the width into count+1 steps and fills slots from both ends
        // inward: even indices from the left, odd indices from the right. For width 40 and 3 edges
        // the step is 10, giving x -10, then 10, then 0.
        if (3 == this.spreadType) {
            int slot = 0;
            final int count = node.outDegree;
            final double width;
            final double left = -(width = nodeSize.width) * 0.5;
            final double right = width * 0.5;
            final double step = width / (count + 1);
            final double y = nodeSize.height * 0.5;
            int index = 0;
            for (EdgeCursor edgeCursor = node.outEdges(); edgeCursor.ok(); edgeCursor.next()) {
                if (index % 2 == 0) {
                    graph.setSourcePointRel(edgeCursor.current(), new Point(left + (slot = index / 2 + 1) * step, y));
                }
                else {
                    graph.setSourcePointRel(edgeCursor.current(), new Point(right - (slot = (index + 1) / 2) * step, y));
                }
                ++index;
            }
            return;
        }
        // Reached for any spread type other than 0 and 3. Edge i, counting from 1, goes to
        // -width/2 + i*width/(count+1). Backward negates the start and the step, so the same slots
        // fill from the other end. For width 40 and 3 edges, forward gives -10, 0, 10 and backward
        // gives 10, 0, -10.
        int index = 1;
        final int count = node.outDegree;
        final double width = nodeSize.width;
        double start = -width * 0.5;
        double step = width / (count + 1);
        if (SPREAD_BACKWARD == this.spreadType) {
            start *= -1.0;
            step *= -1.0;
        }
        final double y = nodeSize.height * 0.5;
        for (EdgeCursor edgeCursor = node.outEdges(); edgeCursor.ok(); edgeCursor.next()) {
            graph.setSourcePointRel(edgeCursor.current(), new Point(start + index * step, y));
            ++index;
        }
    }
}
