/*
 * Snaps edge end points on nodes whose type is not defined onto the node's x or y coordinate,
 * after the optional filter has run on the graph. For each edge, the first route segment decides
 * the source end and the last segment the target end. A segment whose end y values differ by less
 * than MIN_OFFSET moves the end point to the node's x; any other segment moves it to the node's y.
 */
package fentaro;

public final class PortOffsetAdjuster extends AbstractDelegatingFilter {

    /**
     * Largest y difference between a segment's ends that still counts as aligned by
     * isNearlyAligned.
     */
    public static final double MIN_OFFSET = 0.01;



    private PortOffsetAdjuster(Filter filter) {
        super(filter);
    }

    @Override
    public final boolean canLayout(LayoutGraph graph) {

        Filter filter = this.getFilter();
        // Unlike EdgeEndpointAligner, a null graph is not refused here; the result depends only on
        // the filter.
        return ((filter == null) || (filter.accept(graph))) ? true : false;
    }

    @Override
    public final void doLayout(LayoutGraph layoutGraph) {

        if (this.getFilter() != null) {
            // The filter is applied first, so the routes read below are the ones it produced.
            this.getFilter().apply(layoutGraph);
        }

        PropertyReader nodeType = layoutGraph
                .getProperty("com.yworks.yfiles.bpmn.layout.BpmnLayouter.BPMN_NODE_TYPE_DPKEY");

        EdgeCursor edgeCursor = layoutGraph.edges.edges();
        while (edgeCursor.hasCurrent()) {

            Edge edge = edgeCursor.current();

            PointPath route = layoutGraph.getRoute(edge);

            // getNodeType yields 0 when the graph has no node-type property, and that value goes
            // to TypeChecks.isDefined like any other.
            if (!TypeChecks.isDefined(getNodeType(edge.source, nodeType))) {
                Point start = route.firstPoint();

                if (isNearlyAligned(route.segmentAt(0))) {
                    layoutGraph.setSourcePoint(edge, new Point(layoutGraph.getNodeX(edge.source), start.y));
                }
                else {
                    layoutGraph.setSourcePoint(edge, new Point(start.x, layoutGraph.getNodeY(edge.source)));
                }

            }

            if (!TypeChecks.isDefined(getNodeType(edge.target, nodeType))) {

                Point last = route.lastPoint();

                // With routes indexed from 0, size - 2 is the index of the last segment. For
                // example, a four-point route uses segment 2, between points 2 and 3.
                if (isNearlyAligned(route.segmentAt(route.points.size() - 2))) {

                    layoutGraph.setTargetPoint(edge, new Point(layoutGraph.getNodeX(edge.target), last.y));
                }
                else {
                    layoutGraph.setTargetPoint(edge, new Point(last.x, layoutGraph.getNodeY(edge.target)));
                }

            }

            edgeCursor.advance();
        }

    }

    private static int getNodeType(Node2 node, PropertyReader nodeType) {

        if (nodeType == null) {
            return 0;
        }
        return nodeType.getInt(node);
    }

    private static boolean isNearlyAligned(Line3 segment) {

        // Only the y difference is tested; a segment with equal end y values counts as aligned
        // whatever its x values are.
        if (Math.abs(segment.start.y - segment.end.y) < MIN_OFFSET) {
            return true;
        }

        return false;
    }






}
