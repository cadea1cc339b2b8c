/*
 * Computes bend points for edges that are taken out of the normal layering and routed beside the
 * nodes they connect. collectSameLayerEdges and registerEdge hide such edges in the LayoutGraph,
 * remove them from the LayeringGraph and keep them in routedEdges until flushEdges shows them
 * again. countAdjustedEdges and assignPortSides only set per-edge flags and side constraints
 * through the EdgeVertexMapper and LayeringGraph. computeEdgeLanes turns each chosen edge into a
 * LayoutLanes segment spanning its end x coordinates, and applyEdgeLanes reads the solved lane
 * position back as the y of the new bends. routeNodePair does the same for the edges between one
 * node pair, with its own LayoutLanes whose position becomes an x coordinate, and returns the box
 * the bends cover.
 */
package fentaro;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class SameLayerEdgeRouter {

    /**
     * These hold the same two distances that getEdgeOffset falls back to when an edge has no mode
     * options: 15 for the wider gap and 10 for the narrower one.
     */
    private static final double LARGE_OFFSET = 15.0D;
    private static final double SMALL_OFFSET = 10.0D;

    /**
     * Edges detached by registerEdge, in the order they were added; flushEdges empties the list
     * and shows each edge again.
     */
    private EdgeList routedEdges;
    /**
     * Only collectSameLayerEdges reads this, to compare the getDegree values of an edge's two
     * endpoints.
     */
    private EdgeVertexMapper dataProvider;
    /**
     * registerEdge calls removeEdge on this without a null check, so it has to be set before any
     * edge is registered.
     */
    @Nullable
    private LayeringGraph pathBuilder;
    /**
     * Port spacing that computeEdgeMargin uses for an edge with no mode options; starts at 10 and
     * can be replaced through loadSettings.
     */
    double minimumEdgeDistance;
    /**
     * Passed unchanged as the thickness argument of every lane segment; the constructor sets it to
     * 0.
     */
    double defaultThickness;

    public SameLayerEdgeRouter(EdgeVertexMapper dataProvider, LayeringGraph pathBuilder) {
        this.minimumEdgeDistance = 10.0D;
        this.defaultThickness = 0.0D;
        this.routedEdges = new EdgeList();
        this.dataProvider = dataProvider;
        this.pathBuilder = pathBuilder;
    }

    /**
     * Overrides the two spacing fields from a settings map. A key that is missing or whose value
     * is not a Number leaves the field unchanged, so the constructor defaults of 10 and 0 stay in
     * effect.
     */
    private void loadSettings(Map map) {
        Object distanceValue;
        if ((distanceValue = map.get("SameLayerEdgeSupport.minimumEdgeDistance")) instanceof Number) {
            this.minimumEdgeDistance = ((Number) distanceValue).doubleValue();
        }

        Object thicknessValue;
        if ((thicknessValue = map.get("SameLayerEdgeSupport.defaultThickness")) instanceof Number)
        {
            this.defaultThickness = ((Number) thicknessValue).doubleValue();
        }
    }

    /**
     * Walks every edge of the layout once and detaches those whose source and target report the
     * same getDegree value; all other edges are left as they are.
     */
    public final void collectSameLayerEdges(LayoutGraph layout) {
        EdgeCursor cursor = layout.edges.cursor();

        while (cursor.hasCurrent()) {
            Edge edge = cursor.currentEdge();
            // Each qualifying edge is hidden while the cursor sits on it, and the cursor then
            // moves on with next.
            if (dataProvider.getVertexInfo(edge.source).getDegree() == dataProvider.getVertexInfo(edge.target).getDegree()) {
                registerEdge(layout, edge);
            }

            cursor.next();
        }

    }

    /**
     * Detaches one edge: it is hidden from the layout, dropped from the layering graph and
     * remembered in routedEdges so that flushEdges can restore it later.
     */
    public final void registerEdge(LayoutGraph layout, Edge edge) {
        // The check lets an edge that is already hidden be registered without hiding it a second
        // time.
        if (layout.containsEdge(edge)) {
            layout.hideEdge(edge);
        }

        pathBuilder.removeEdge(edge);
        routedEdges.add(edge);
    }

    /**
     * Shows the edge again only when the layout does not currently contain it, so an edge that is
     * already visible is left alone.
     */
    private static void applyEdgeState(LayoutGraph layout, Edge edge) {
        if (!layout.containsEdge(edge)) {
            layout.unhideEdge(edge);
        }

    }

    /**
     * Restores every registered edge: each cell is taken out of routedEdges and its edge is
     * unhidden, so the list is empty once the loop finishes.
     */
    public final void flushEdges(LayoutGraph layout) {
        ListNode2 node = routedEdges.head;

        while (node != null) {
            routedEdges.removeCell(node);
            Edge edge = (Edge) node.value;
            SameLayerEdgeRouter.applyEdgeState(layout, edge);

            node = node.next;
        }

    }

    private static void reset() {
    }

    // Chooses a routing side for same-layer edges by comparing the connections of the nodes they span.
    public static int countAdjustedEdges(LayerList layers, EdgeVertexMapper mapper) {
        // Counts the edges that pass every filter below, including edges whose counts tie and
        // whose flag is therefore left unchanged.
        int adjustedCount = 0;
        // Holds the list cell of each node already visited in the current layer, in visiting
        // order, so entry k is the cell of the k-th node; it is cleared at the start of each
        // layer.
        List startingEdges = new ArrayList(120);
        int layerIndex = 0;

        // Both outer loops only advance layerIndex: the labelled break ends the scan after the
        // last layer, and the inner break moves on to the next layer once its node list is done.
        label153:
        while (true) {
            while (true) {
                if (layerIndex >= layers.size()) {
                    break label153;
                }

                Node3 layer = layers.getNode(layerIndex);
                // Layers of type 1 are skipped completely and never touch startingEdges.
                if (layer.getLayerType() != 1) {
                    startingEdges.clear();
                    ListNode2 node = layer.getNodeList().head;

                    while (true) {
                        while (node != null) {
                            Node2 node2 = (Node2) node.value;
                            NodeView node2Mapped = mapper.getVertexInfo(node2);
                            if (node2Mapped.getEdgeCount() > 0) {
                                for(ListNode2 edgeNode = node2Mapped.getFirstEdge(); edgeNode != null; edgeNode = edgeNode.next) {
                                    Edge edge = (Edge) edgeNode.value;
                                    TileContext info = mapper.getEdgeInfo(edge);
                                    // Edges of kind 4 are ignored here, as they are in
                                    // computeEdgeLanes and applyEdgeLanes.
                                    if (info.getKind() != 4) {
                                        Node2 opposite = edge.opposite(node2);
                                        NodeView oppositeMapped = mapper.getVertexInfo(opposite);
                                        // Only opposite nodes of type 0, 12, 13 or 15 take part;
                                        // the same four types are tested in assignPortSides.
                                        if (oppositeMapped.getType() == 0 || oppositeMapped.getType() == 12 || oppositeMapped.getType() == 13 || oppositeMapped.getType() == 15) {
                                            int indexFrom = mapper.getVertexInfo(opposite).getIndex();
                                            // The opposite's index must be smaller than the number
                                            // of cells collected so far, so that
                                            // startingEdges.get(indexFrom) below returns an entry
                                            // already recorded for this layer.
                                            if (indexFrom < startingEdges.size()) {
                                                // An edge whose end constraint has any other state
                                                // is not counted and its flag is not touched.
                                                if (info.getProfile() == null || info.getProfile().isFree() || info.getProfile().isUpper() || info.getProfile().isLower()) {
                                                    if (info.getAltProfile() == null || info.getAltProfile().isFree() || info.getAltProfile().isUpper() || info.getAltProfile().isLower()) {
                                                        ++adjustedCount;
                                                        ListNode2 indexEnd = node;
                                                        ListNode2 indexStart = (ListNode2) startingEdges.get(indexFrom);
                                                        ListNode2 currentStart;
                                                        ListNode2 currentEnd;
                                                        // Chooses which cells to walk between the two ends.
                                                        // The opposite's own cell is skipped unless its end
                                                        // constraint is lower, and the walk continues past
                                                        // the current node's cell when that end is upper.
                                                        // Example: opposite at index 1 as the source,
                                                        // current node fourth, both constraints null: the
                                                        // walk covers the cells at positions 2 and 3 and
                                                        // stops on the current cell.
                                                        if (edge.source == opposite) {
                                                            currentStart = indexStart;
                                                            currentEnd = indexEnd;
                                                            if (info.getProfile() == null || !info.getProfile().isLower()) {
                                                                currentStart = indexStart.next;
                                                            }

                                                            if (info.getAltProfile() != null && info.getAltProfile().isUpper()) {
                                                                currentEnd = indexEnd.next;
                                                            }
                                                        } else {
                                                            // Same choice for an edge whose source is the
                                                            // current node, with the roles of getProfile and
                                                            // getAltProfile swapped because the opposite is now
                                                            // the target end.
                                                            currentStart = indexStart;
                                                            currentEnd = indexEnd;
                                                            if (info.getAltProfile() == null || !info.getAltProfile().isLower()) {
                                                                currentStart = indexStart.next;
                                                            }

                                                            if (info.getProfile() != null && info.getProfile().isUpper()) {
                                                                currentEnd = indexEnd.next;
                                                            }
                                                        }

                                                        int edgeCountAbove = 0;
                                                        int edgeCountBelow = 0;

                                                        // Stops when the walk reaches currentEnd. Each node
                                                        // passed adds its out-degree to the above count and
                                                        // its in-degree to the below count.
                                                        while (currentStart != currentEnd) {
                                                            Node2 currentNode = (Node2) currentStart.value;
                                                            edgeCountAbove += currentNode.outDegree;
                                                            edgeCountBelow += currentNode.inDegree;
                                                            NodeView currentNodeMapped = mapper.getVertexInfo(currentNode);
                                                            if (currentNodeMapped.getEdgeCount() > 0) {
                                                                for(ListNode2 currentEdgeNode = currentNodeMapped.getFirstEdge(); currentEdgeNode != null; currentEdgeNode = currentEdgeNode.next) {

                                                                    Edge currentEdge = (Edge) currentEdgeNode.value;
                                                                    Node2 far = currentEdge.opposite(currentNode);
                                                                    int farIndex = mapper.getVertexInfo(far).getIndex();
                                                                    // Mapper edges that leave the walked range
                                                                    // contribute as well: one whose far end has an index
                                                                    // below indexFrom or above the number of collected
                                                                    // cells adds to the above count when isReady and to
                                                                    // the below count otherwise.
                                                                    if (farIndex < indexFrom || farIndex > startingEdges.size()) {
                                                                        if (mapper.getEdgeInfo(currentEdge).isReady()) {
                                                                            ++edgeCountAbove;
                                                                        } else {
                                                                            ++edgeCountBelow;
                                                                        }
                                                                    }
                                                                }
                                                            }

                                                            currentStart = currentStart.next;
                                                        }

                                                        // On a tie the flag keeps its previous value.
                                                        // Example: above 1 and below 2 gives
                                                        // setEnabled(true), while above 3 and below 1 gives
                                                        // setEnabled(false).
                                                        if (edgeCountAbove != edgeCountBelow) {
                                                            info.setEnabled(edgeCountAbove < edgeCountBelow);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            // The current cell is recorded only after its edges have been handled,
                            // so an edge is only examined from its later end, when the earlier end
                            // is already in startingEdges.
                            startingEdges.add(node);
                            node = node.next;
                        }

                        ++layerIndex;
                        break;
                    }
                } else {
                    ++layerIndex;
                }
            }
        }

        return adjustedCount;
    }



    /**
     * Adds one lane segment for each qualifying edge that starts at a node of this layer. The
     * segment runs between the x coordinates of the edge's ends, and its y range is bounded by the
     * ends whose nodes are plain.
     */
    public final void computeEdgeLanes(LayoutGraph layout, LayoutLanes lanes, Node3 layer, EdgeVertexMapper mapper, boolean reversedEdges, double shift) {
        EdgeReserveHelper.forGraph(layout);

        for(ListNode2 node = layer.getNodeList().head; node != null; node = node.next) {
            Node2 node2 = (Node2) node.value;
            NodeView node2Mapped = mapper.getVertexInfo(node2);
            if (node2Mapped.getEdgeCount() > 0) {
                for(ListNode2 edgeNode = node2Mapped.getFirstEdge(); edgeNode != null; edgeNode = edgeNode.next) {
                    Edge edge = (Edge) edgeNode.value;

                    // An edge is handled from its source node only, so it is added once. With
                    // reversedEdges set, only edges whose info isReady are taken; without it, only
                    // the others.
                    if (edge.source == node2 && reversedEdges == isEdgeReversed(mapper, edge)) {
                        // Both bounds start fully open. If neither end sits on a plain node, the
                        // written bound stays at the matching Double.MAX_VALUE extreme.
                        double sourceOffset = -Double.MAX_VALUE;
                        double targetOffset = Double.MAX_VALUE;
                        TileContext info = mapper.getEdgeInfo(edge);
                        if (info.getKind() != 4) {
                            Point sourcePos;
                            Constraint constraint;
                            // A source end constrained to side 4 or 8 is taken from the first bend
                            // point and adds no bound; otherwise the absolute source point is
                            // used.
                            if ((constraint = info.getProfile()) != null && (constraint.side == 4 || constraint.side == 8)) {
                                sourcePos = layout.getEdgeLayout(edge).getPoint(0);
                            } else {
                                sourcePos = layout.getSourcePointAbs(edge);
                                if (reversedEdges) {
                                    if (isPlainNode(mapper.getVertexInfo(edge.source))) {
                                        targetOffset = sourcePos.y + shift - getEdgeOffset(mapper, edge, true);
                                    }
                                } else if (isPlainNode(mapper.getVertexInfo(edge.source))) {
                                    sourceOffset = sourcePos.y + getEdgeOffset(mapper, edge, true);
                                }
                            }

                            Point targetPos;
                            Constraint altConstraint;
                            if ((altConstraint = info.getAltProfile()) != null && (altConstraint.side == 4 || altConstraint.side == 8)) {
                                BendList altBends = layout.getEdgeLayout(edge);
                                targetPos = altBends.getPoint(altBends.pointCount() - 1);
                            } else {
                                targetPos = layout.getTargetPointAbs(edge);
                                if (reversedEdges) {
                                    if (isPlainNode(mapper.getVertexInfo(edge.target))) {
                                        // With reversed edges the bound is an upper limit, shifted
                                        // by shift and pulled back by the end gap, and the smaller
                                        // of the two ends wins. Example: shift 100, source y 50
                                        // with gap 15 and target y 70 with gap 10 give min(135,
                                        // 160) = 135.
                                        targetOffset = Math.min(targetOffset, targetPos.y + shift - getEdgeOffset(mapper, edge, false));
                                    }
                                } else if (isPlainNode(mapper.getVertexInfo(edge.target))) {
                                    // Without reversed edges the larger value wins. Example:
                                    // source y 50 with gap 10 and target y 70 with gap 15 give
                                    // max(60, 85) = 85.
                                    sourceOffset = Math.max(sourceOffset, targetPos.y + getEdgeOffset(mapper, edge, false));
                                }
                            }

                            // Each side of the segment gets the larger of the edge margin and the
                            // reserve that EdgeReserveHelper writes into layerReserves for that
                            // side.
                            double computedMargin = computeEdgeMargin(layout, mapper, edge);
                            double[] layerReserves = new double[2];
                            // The direction flag passed on is true when the source lies left of
                            // the target.
                            boolean isInverse = sourcePos.x < targetPos.x;
                            EdgeReserveHelper.computeReserves(layout, edge, (byte) 0, layerReserves, true, isInverse);
                            SpanItem span = lanes.addSegment(edge, this.defaultThickness, Math.max(computedMargin, layerReserves[0]), Math.max(computedMargin, layerReserves[1]), sourcePos.x, !reversedEdges, targetPos.x, !reversedEdges);
                            // Only one bound is set per pass: minCoord for reversed edges and
                            // maxCoord for the others.
                            if (reversedEdges) {
                                span.minCoord = targetOffset;
                            } else {
                                span.maxCoord = sourceOffset;
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Only types 0 and 5 count as plain; only such ends produce a lane bound in computeEdgeLanes.
     */
    private static final boolean isPlainNode(NodeView nodeInfo)
    {
        return nodeInfo.getType() == 0 || nodeInfo.getType() == 5;
    }

    /**
     * Gives the gap kept between a lane and an edge end. With mode options, an active edge uses
     * layerSpacing at the source and nodeSpacing at the target, and an inactive edge uses the
     * opposite pairing.
     */
    private static double getEdgeOffset(EdgeVertexMapper mapper, Edge edge, boolean isSource)
    {
        TileContext ctx = mapper.getEdgeInfo(edge);
        LayoutOptions options;
        if ((options = ctx.getMode()) != null)
        {
            if (isSource)
            {
                if (ctx.isActive())
                {
                    return options.layerSpacing;
                }

                return options.nodeSpacing;
            }
            else
            {
                if (ctx.isActive())
                {
                    return options.nodeSpacing;
                }

                return options.layerSpacing;
            }
        }

        // Without options an active edge keeps 15 at the source and 10 at the target, and an
        // inactive edge keeps 10 and 15.
        if (isSource)
        {
            if (ctx.isActive())
            {
                return 15.0D;
            }

            return 10.0D;
        }
        else
        {
            if (ctx.isActive())
            {
                return 10.0D;
            }

            return 15.0D;
        }
    }

    /**
     * Returns the graph's SPACING value, or null when the graph has no provider for that key;
     * computeEdgeMargin makes the same lookup inline.
     */
    private static Size getEdgeSpacing(Graph graph)
    {
        PropertyReader reader;
        if ((reader = graph.getDataProvider(LayoutKeys.SPACING)) == null)
        {
            return null;
        }

        return (Size)reader.getValue(graph);
    }

    /**
     * Adds half the SPACING height when either end is of type 15, and then adds the port spacing.
     * Example: height 20, a type-15 end and no mode options with minimumEdgeDistance 10 give 10 +
     * 10 = 20.
     */
    private double computeEdgeMargin(LayoutGraph graph, EdgeVertexMapper mapper, Edge edge)
    {
        double margin = 0.0D;
        PropertyReader reader;
        Size size = (reader = graph.getDataProvider(LayoutKeys.SPACING)) == null ? null : (Size)reader.getValue(graph);
        if (size != null)
        {
            byte sourceType = mapper.getVertexInfo(edge.source).getType();
            byte targetType = mapper.getVertexInfo(edge.target).getType();
            if (sourceType == 15 || targetType == 15)
            {
                margin = size.height * 0.5D;
            }
        }

        LayoutOptions options;
        // The edge's mode options take precedence; minimumEdgeDistance is used only when there are
        // none.
        double portSpacing = (options = mapper.getEdgeInfo(edge).getMode()) != null ? options.portSpacing : this.minimumEdgeDistance;
        return margin + portSpacing;
    }

    /**
     * Routes every edge between two nodes as a segment of one shared lane set: each edge gets two
     * new bends at its solved lane position. Returns null for an empty list; otherwise returns the
     * box built from lane extents and end coordinates.
     */
    public final Rectangle3 routeNodePair(LayoutGraph graph, EdgeVertexMapper vertexMapper, Node2 sourceNode, Node2 targetNode, List edges)
    {
        if (edges.size() > 0)
        {
            Bounds4 sourceBounds = graph.getNodeLayout(sourceNode);
            Bounds4 targetBounds = graph.getNodeLayout(targetNode);
            LayoutLanes lanes = new LayoutLanes();
            // No extra gap between lanes, strict placement and a NaN preferred position are set
            // before any segment is added.
            lanes.spacing = 0.0D;
            lanes.strict = true;
            lanes.preferredPosition = 0.0D/0.0;
            // These are Double.MAX_VALUE extremes, so the first edge always replaces them.
            double minCoord = 1.7976931348623157E308D;
            double maxCoord = -1.7976931348623157E308D;
            double maxEdgeDistance = 0.0D;
            EdgeReserveHelper reserveHelper;
            reserveHelper = EdgeReserveHelper.forGraph(graph);
            int edgeIndex = 0;

            while (true)
            {
                while (true)
                {
                    // Once every edge has been added, the lanes are solved and a second pass
                    // writes the bends.
                    if (edgeIndex >= edges.size())
                    {
                        lanes.solve();
                        double laneMin = 1.7976931348623157E308D;
                        double laneMax = -1.7976931348623157E308D;
                        edgeIndex = 0;

                        while (edgeIndex < edges.size())
                        {
                            Edge edge = (Edge)edges.get(edgeIndex);
                            BendList edgeBends = graph.getEdgeLayout(edge);
                            SpanItem span;
                            // Edges with no segment or a NaN position get no bends and do not
                            // count toward the lane extent.
                            if ((span = lanes.getSegment(edge)) != null && !Double.isNaN(span.position))
                            {
                                laneMin = Math.min(laneMin, span.position - span.lowerBound);
                                laneMax = Math.max(laneMax, span.position + span.upperBound);
                                double position = span.position;
                                // The two bends sit at the solved position, one at each node's
                                // vertical centre plus that end's port offset, and they are added
                                // in source-then-target order of the edge itself.
                                if (edge.source == sourceNode)
                                {
                                    edgeBends.addPoint(position, sourceBounds.getY() + sourceBounds.getHeight() * 0.5D + edgeBends.getSourcePortOffset().y);
                                    edgeBends.addPoint(position, targetBounds.getY() + targetBounds.getHeight() * 0.5D + edgeBends.getTargetPortOffset().y);
                                }
                                else
                                {
                                    edgeBends.addPoint(position, targetBounds.getY() + targetBounds.getHeight() * 0.5D + edgeBends.getSourcePortOffset().y);
                                    edgeBends.addPoint(position, sourceBounds.getY() + sourceBounds.getHeight() * 0.5D + edgeBends.getTargetPortOffset().y);
                                }
                            }

                            ++edgeIndex;
                        }

                        // If no edge received a position, laneMin is still above laneMax, so the
                        // box starts at 0 and its width is just maxEdgeDistance.
                        if (laneMin > laneMax)
                        {
                            return new Rectangle3(0.0D, minCoord, maxEdgeDistance, maxCoord - minCoord);
                        }

                        // Otherwise the width is the lane spread, widened to maxEdgeDistance when
                        // that is larger.
                        return new Rectangle3(laneMin, minCoord, Math.max(maxEdgeDistance, laneMax - laneMin), maxCoord - minCoord);
                    }

                    Edge edge = (Edge)edges.get(edgeIndex);
                    BendList bends;
                    (bends = graph.getEdgeLayout(edge)).clear();
                    double minSpacing = this.computeEdgeMargin(graph, vertexMapper, edge);
                    double priority = this.defaultThickness;
                    double[] sourceSides = new double[2];
                    Size sourceSpacing = new Size(0.0D, 0.0D);
                    double[] targetSides = new double[2];
                    Size targetSpacing = new Size(0.0D, 0.0D);
                    double sourceCoord;
                    double targetCoord;
                    double sourceOffset;
                    double targetOffset;
                    // This branch handles edges that leave sourceNode; the else branch handles
                    // edges that arrive at it.
                    if (edge.source == sourceNode)
                    {
                        if (reserveHelper != null)
                        {
                            // Reserves are read only when a helper exists; otherwise both sizes
                            // stay 0 by 0 and both side arrays stay at zero.
                            sourceSpacing = EdgeReserveHelper.computeReserveSize(graph, edge, (byte)0, sourceSides, true, true, (byte)2);
                            targetSpacing = EdgeReserveHelper.computeReserveSize(graph, edge, (byte)0, targetSides, true, true, (byte)1);
                        }

                        sourceCoord = sourceBounds.getY() + sourceBounds.getHeight() * 0.5D + bends.getSourcePortOffset().y;
                        targetCoord = targetBounds.getY() + targetBounds.getHeight() * 0.5D + bends.getTargetPortOffset().y;
                        double sourceExtension;
                        double targetExtension;
                        // Extends both ends outward by the reserves. Example: with sourceCoord
                        // 100, targetCoord 60, sourceSides {5, 8} and targetSides {4, 6}, sourceExtension
                        // is max(8, -34) = 8 and targetExtension is -max(4, -35) = -4. The segment then
                        // spans 56 to 108.
                        if (sourceCoord >= targetCoord)
                        {
                            sourceExtension = Math.max(sourceSides[1], targetSides[1] - sourceCoord + targetCoord);
                            targetExtension = -Math.max(targetSides[0], sourceSides[0] - sourceCoord + targetCoord);
                        }
                        else
                        {
                            sourceExtension = -Math.max(sourceSides[0], targetSides[0] - targetCoord + sourceCoord);
                            targetExtension = Math.max(targetSides[1], sourceSides[1] - targetCoord + sourceCoord);
                        }

                        minCoord = Math.min(minCoord, Math.min(sourceCoord + sourceExtension, targetCoord + targetExtension));
                        maxCoord = Math.max(maxCoord, Math.max(sourceCoord + sourceExtension, targetCoord + targetExtension));
                        // The segment's spacing on each side is the larger of the edge margin and
                        // the width of that end's reserve.
                        lanes.addSegment(edge, priority, Math.max(minSpacing, sourceSpacing.width), Math.max(minSpacing, targetSpacing.width), sourceCoord + sourceExtension, true, targetCoord + targetExtension, false);
                        LayoutOptions options;
                        if ((options = vertexMapper.getEdgeInfo(edge).getMode()) != null)
                        {
                            // Records how much more room the edge's own spacing needs than the
                            // vertical distance it covers. Example: edgeSpacing 30 and ends at 100
                            // and 80 give 10.
                            maxEdgeDistance = Math.max(maxEdgeDistance, options.edgeSpacing - Math.abs(sourceCoord - targetCoord));
                        }
                    }
                    else
                    {
                        // Mirror of the branch above for an edge pointing into sourceNode, with
                        // the reserve direction flag passed as false.
                        if (reserveHelper != null)
                        {
                            sourceSpacing = EdgeReserveHelper.computeReserveSize(graph, edge, (byte)0, sourceSides, true, false, (byte)2);
                            targetSpacing = EdgeReserveHelper.computeReserveSize(graph, edge, (byte)0, targetSides, true, false, (byte)1);
                        }

                        // Because the edge points the other way, sourceNode's end uses the target
                        // port offset and targetNode's end uses the source port offset.
                        sourceCoord = sourceBounds.getY() + sourceBounds.getHeight() * 0.5D + bends.getTargetPortOffset().y;
                        targetCoord = targetBounds.getY() + targetBounds.getHeight() * 0.5D + bends.getSourcePortOffset().y;
                        if (targetCoord < sourceCoord)
                        {
                            sourceOffset = -Math.max(sourceSides[0], targetSides[0] - sourceCoord + targetCoord);
                            targetOffset = Math.max(targetSides[1], sourceSides[1] - sourceCoord + targetCoord);
                        }
                        else
                        {
                            sourceOffset = Math.max(sourceSides[1], targetSides[1] - targetCoord + sourceCoord);
                            targetOffset = -Math.max(targetSides[0], sourceSides[0] - targetCoord + sourceCoord);
                        }

                        // The offsets are paired crosswise here: targetOffset is added to
                        // sourceCoord and sourceOffset to targetCoord, both for the extent and for
                        // the segment ends.
                        minCoord = Math.min(minCoord, Math.min(targetCoord + sourceOffset, sourceCoord + targetOffset));
                        maxCoord = Math.max(maxCoord, Math.max(targetCoord + sourceOffset, sourceCoord + targetOffset));
                        lanes.addSegment(edge, priority, Math.max(minSpacing, targetSpacing.width), Math.max(minSpacing, sourceSpacing.width), sourceCoord + targetOffset, true, targetCoord + sourceOffset, false);
                        LayoutOptions options;
                        if ((options = vertexMapper.getEdgeInfo(edge).getMode()) != null)
                        {
                            maxEdgeDistance = Math.max(maxEdgeDistance, options.edgeSpacing - Math.abs(targetCoord - sourceCoord));
                        }
                    }

                    ++edgeIndex;
                }
            }
        }
        else
        {
            return null;
        }
    }

    /**
     * Sets side constraints on edges that link a node to an earlier node of the same layer without
     * crossing the last type-0 node before it. This node's end gets side 8 and the earlier end
     * gets side 4.
     */
    public static void assignPortSides(LayerList layers, EdgeVertexMapper mapper, LayeringGraph pathBuilder) {
        for(int layerIndex = 0; layerIndex < layers.size(); ++layerIndex) {
            Node3 layer = layers.getNode(layerIndex);
            if (layer.getLayerType() != 1) {
                // topX is the running position of the current node in the layer and is compared
                // with the getIndex of the opposite node.
                int topX = 0;
                LinkedNodeList vertices = layer.getNodeList();
                // Position of the most recent type-0 node before the current one; it is updated
                // only after the current node's edges are handled, and -1 admits any earlier node.
                int previousTypedNode = -1;
                ListNode2 nodeEntry = vertices.head;

                while(true) {
                    while(nodeEntry != null) {
                        Node2 node = (Node2) nodeEntry.value;
                        NodeView nodeView = mapper.getVertexInfo(node);
                        byte nodeType = nodeView.getType();
                        if (nodeType == 0 || nodeType == 12 || nodeType == 13 || nodeType == 15) {
                            ListNode2 edgeEntry = nodeView.getFirstEdge();

                            while(edgeEntry != null) {
                                Edge edge = (Edge) edgeEntry.value;
                                NodeView otherView = mapper.getVertexInfo(edge.opposite(node));
                                int otherIndex;
                                // Example: layer positions 0 A (type 0), 1 B, 2 C (type 0). While
                                // C is processed, topX is 2 and previousTypedNode is 0, so edges
                                // to opposites with index 0 or 1 qualify.
                                if ((otherIndex = otherView.getIndex()) < topX && previousTypedNode <= otherIndex) {
                                    TileContext context = mapper.getEdgeInfo(edge);
                                    boolean isSource = edge.source == node;
                                    Constraint onRightEdge;
                                    Constraint leftEdge;
                                    // onRightEdge is the constraint at this node's end and
                                    // leftEdge the one at the opposite end, whichever end is the
                                    // source.
                                    if (isSource) {
                                        onRightEdge = context.getProfile();
                                        leftEdge = context.getAltProfile();
                                    } else {
                                        onRightEdge = context.getAltProfile();
                                        leftEdge = context.getProfile();
                                    }

                                    // Each end is relabelled only if its constraint is absent or
                                    // free, or already points the required way: lower at this
                                    // node's end and upper at the earlier node's end.
                                    if ((onRightEdge == null || onRightEdge.isFree() || onRightEdge.isLower()) && (leftEdge == null || leftEdge.isFree() || leftEdge.isUpper())) {
                                        // Old labels are cleared before both new ones are set, and
                                        // each new constraint keeps the strong flag of the one it
                                        // replaces.
                                        pathBuilder.clearEdge(edge);
                                        if (isSource) {
                                            // The flag passed is true for the end whose constraint
                                            // comes from getProfile, so this node's end is the
                                            // true end only when it is the source.
                                            pathBuilder.labelEdge(edge, true,
                                                Constraint.create((byte) 8, onRightEdge != null && onRightEdge.strong));
                                            pathBuilder.labelEdge(edge, false,
                                                Constraint.create((byte) 4, leftEdge != null && leftEdge.strong));
                                        } else {
                                            pathBuilder.labelEdge(edge, false,
                                                Constraint.create((byte) 8, onRightEdge != null && onRightEdge.strong));
                                            pathBuilder.labelEdge(edge, true,
                                                Constraint.create((byte) 4, leftEdge != null && leftEdge.strong));
                                        }
                                    }
                                }
                                edgeEntry = edgeEntry.next;
                            }
                        }

                        if (nodeType == 0) {
                            previousTypedNode = topX;
                        }
                        nodeEntry = nodeEntry.next;
                        ++topX;
                    }
                    break;
                }
            }
        }

    }


    /**
     * Writes bends for the edges whose segments computeEdgeLanes added, using the same filter, and
     * reads the solved positions from the same lanes. Each edge gets a run along its lane's y
     * between its two end x coordinates.
     */
    public static void applyEdgeLanes(LayoutGraph graph, LayoutLanes lanes, Node3 layer, EdgeVertexMapper mapper, boolean reversedEdges, double shift) {
        for(ListNode2 node = layer.getNodeList().head; node != null; node = node.next) {
            Node2 node2 = (Node2) node.value;
            NodeView node2Mapped = mapper.getVertexInfo(node2);
            if (node2Mapped.getEdgeCount() > 0) {
                ListNode2 edgeNode = node2Mapped.getFirstEdge();

                while(edgeNode != null) {
                    Edge edge = (Edge) edgeNode.value;
                    if (edge.source == node2 && reversedEdges == isEdgeReversed(mapper, edge)) {
                        // The edge is shown only while its bends are changed and is hidden again
                        // afterwards.
                        graph.unhideEdge(edge);
                        Point firstOffset;
                        Point overridePoint;
                        BendList bends = graph.getEdgeLayout(edge);
                        TileContext info = mapper.getEdgeInfo(edge);
                        if (info.getKind() != 4) {
                            Constraint constraint;
                            // A source end fixed to side 4 or 8 keeps its first bend's x, and that
                            // bend's y moves to the source point's y plus shift; this x then
                            // becomes the start of the lane run.
                            if ((constraint = info.getProfile()) != null && (constraint.side == 4 || constraint.side == 8)) {
                                overridePoint = bends.getPoint(0);
                                firstOffset = graph.getSourcePointAbs(edge);
                                bends.setPoint(0, overridePoint.x, firstOffset.y + shift);
                            } else {
                                overridePoint = graph.getSourcePointAbs(edge);
                            }

                            Constraint altConstraint;
                            // For a target end fixed to side 4 or 8, the old last bend is moved
                            // onto the lane at the start x. Two bends are then added: one at its
                            // old x on the lane and one at that x level with the target point plus
                            // shift.
                            if ((altConstraint = info.getAltProfile()) != null && (altConstraint.side == 4 || altConstraint.side == 8)) {
                                firstOffset = bends.getPoint(bends.pointCount() - 1);
                                bends.setPoint(bends.pointCount() - 1, overridePoint.x, lanes.getPosition(edge));
                                bends.addPoint(firstOffset.x, lanes.getPosition(edge));
                                overridePoint = graph.getTargetPointAbs(edge);
                                bends.addPoint(firstOffset.x, overridePoint.y + shift);
                            } else {
                                // Otherwise the lane run ends at the target point's x with two
                                // bends on the lane y and no shift.
                                firstOffset = graph.getTargetPointAbs(edge);
                                bends.addPoint(overridePoint.x, lanes.getPosition(edge));
                                bends.addPoint(firstOffset.x, lanes.getPosition(edge));
                            }
                        }

                        graph.hideEdge(edge);
                    }

                    edgeNode = edgeNode.next;
                }
            }
        }

    }


    /**
     * The isReady flag of the edge info decides which of the two reversedEdges passes handles an
     * edge.
     */
    private static boolean isEdgeReversed(EdgeVertexMapper mapper, Edge edge) {
        return mapper.getEdgeInfo(edge).isReady();
    }

    private EdgeList getEdgeList() {
        return routedEdges;
    }

    private double getMinimumEdgeDistance() {
        return minimumEdgeDistance;
    }

    private void setMinimumEdgeDistance(double distance) {
        minimumEdgeDistance = distance;
    }
}
